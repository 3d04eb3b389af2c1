package app.common.util;

import android.graphics.Color;

/**
 * Picks a readable foreground for a background colour: white on a dark colour, black on a light one.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static int getContrastColor(String color) {
        return getContrastColor(Color.parseColor(color));
    }

    public static int getContrastColor(int color) {
        // perceived brightness (ITU-R BT.601 weights)
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
