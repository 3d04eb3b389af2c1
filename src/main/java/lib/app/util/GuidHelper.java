package lib.app.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Guids of modules and feeds that are known only by their feed URL.
 */
public class GuidHelper {
    /** The same URL always gives the same guid. */
    public static String fromUrl(String url) {
        // A name-based (MD5) UUID of the trimmed URL, so surrounding spaces don't change it.
        return UUID.nameUUIDFromBytes(url.trim().getBytes(StandardCharsets.UTF_8)).toString();
    }
}
