package lib.core.helper;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MimeUtils {

    /** The MIME type for the path's extension, or null when there is none or it is unknown. */
    public static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder name, so "a.b/file" has no extension and
        // gives null. path must not be null.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        // Lower-cased with ROOT so "song.MP3" looks up "mp3" whatever the device locale.
        String extension = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
