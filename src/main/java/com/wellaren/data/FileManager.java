package com.wellaren.data;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lib.core.files.SortOrder;
import lib.core.helper.MimeUtils;

/**
 * The app's download folder: the Download directory in the app's external files (shared with other
 * apps through the FileProvider at {@code <package>.provider}, res/xml/provider_paths.xml).
 */
public class FileManager {
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * App-specific external storage: no storage permission is needed, and the folder goes away
     * with the app.
     */
    public File getFolder() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Creates the download folder when it is missing. */
    public void prepare() {
        // The mkdirs() result is not checked; a folder that already exists is fine.
        getFolder().mkdirs();
    }

    /**
     * A file name for a download: the title, or else the URL's last path segment, with the MIME
     * type's extension added when the name has no known one.
     */
    public String getFileName(String title, String url, String mimeType) {
        String name = title;
        if (TextUtils.isEmpty(name) && url != null) {
            // Used when the title is empty. The result can still be null when the URL has no path.
            name = Uri.parse(url).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "download";
        }
        // Characters that common file systems reject become "_": "a/b: c" gives "a_b_ c".
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // The extension is added only when MimeUtils finds no type for the name. For example,
        // "episode" with audio/mpeg becomes "episode.mp3".
        if (extension != null && MimeUtils.getMimeType(name) == null) {
            name = name + "." + extension;
        }
        return name;
    }

    /**
     * A file: Uri for the name in the download folder. It is the system DownloadManager's
     * destination, which takes file: Uris only; other apps get FileProvider Uris instead.
     */
    public Uri getFileUri(String name) {
        return Uri.fromFile(new File(getFolder(), name));
    }

    /** The files in the download folder in the given order. */
    public List<File> listFiles(SortOrder.SortBy sortBy) {
        List<File> files = new ArrayList<>();
        // Null when the folder is missing or unreadable, which gives an empty list.
        File[] all = getFolder().listFiles();
        if (all != null) {
            for (File file : all) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        Comparator<File> comparator;
        switch (sortBy) {
            case Date:
                // Newest first for Date, largest first for Size, and name A–Z ignoring case
                // otherwise.
                comparator = (a, b) -> Long.compare(b.lastModified(), a.lastModified());
                break;
            case Size:
                comparator = (a, b) -> Long.compare(b.length(), a.length());
                break;
            default:
                comparator = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
        }
        Collections.sort(files, comparator);
        return files;
    }
}
