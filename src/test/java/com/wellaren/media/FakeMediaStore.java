/*
 * Serves an in-memory video table to content queries in Robolectric tests. query builds a
 * MatrixCursor of the requested columns from the rows in videos, keeping only one bucket when
 * selection arguments are given. It records every cursor it returns, so allClosed can later check
 * that the caller closed each one. Tests may add rows to videos between queries, and later queries
 * see them.
 */
package com.wellaren.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** MediaStore's videos for tests: three files in two buckets; it keeps the cursors it gave out. */
public class FakeMediaStore extends ContentProvider {
    // bucket_display_name, bucket_id, _data, title
    final List<String[]> videos = new ArrayList<>(Arrays.asList(new String[][]{
            {"Movies", "1", "/sdcard/Movies/a.mp4", "a"},
            {"Movies", "1", "/sdcard/Movies/b.mp4", "b"},
            {"Camera", "2", "/sdcard/DCIM/c.mp4", "c"},
    }));
    /**
     * Every cursor returned so far, in order; nothing removes entries.
     */
    final List<Cursor> cursors = new ArrayList<>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] video : videos) {
            // The selection string is ignored and only args[0] is compared with bucket_id; for
            // example, args {"1"} yields a.mp4 and b.mp4 but not c.mp4.
            if (args != null && !args[0].equals(video[1])) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Each requested column is mapped by name to its index in the fixed column order;
                // a name outside those four gives index -1 and throws
                // ArrayIndexOutOfBoundsException.
                row[i] = video[java.util.Arrays.asList("bucket_display_name", "bucket_id", "_data", "title").indexOf(projection[i])];
            }
            cursor.addRow(row);
        }
        cursors.add(cursor);
        return cursor;
    }

    boolean allClosed() {
        // Also true when no query was made, since allMatch on an empty stream is true.
        return cursors.stream().allMatch(Cursor::isClosed);
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
