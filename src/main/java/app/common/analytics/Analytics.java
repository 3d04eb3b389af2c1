package app.common.analytics;

import android.util.Log;

/**
 * Screen tracking: writes the screen the user is on to the log. No analytics service
 * is attached.
 */
public class Analytics {

    public enum ScreenName {
        Home, Settings, ImageViewer
    }

    public void trackScreen(ScreenName screenName) {
        Log.i("Analytics", "screen " + screenName);
    }
}
