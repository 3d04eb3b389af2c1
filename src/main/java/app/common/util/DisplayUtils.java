/*
 * Converts dp to whole pixels by the screen density: 10dp at density 1.5 gives 15.
 */
package app.common.util;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
