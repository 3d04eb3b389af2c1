package lib.core.files;

/**
 * How FileManager.listFiles orders the download folder.
 */
public class SortOrder {
    /**
     * Each constant carries one fixed direction, noted on it.
     */
    public enum SortBy {
        /** A to Z, ignoring case. */
        Name,
        /** Newest first. */
        Date,
        /** Largest first. */
        Size
    }
}
