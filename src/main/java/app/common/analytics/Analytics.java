package app.common.analytics;

import android.util.Log;

/**
 * Screen tracking: records the screen the user is on and writes it to the log. No analytics service
 * is attached.
 */
public class Analytics {

    public enum ScreenName {
        Home, Settings
    }

    public ScreenName currentScreen;

    public void trackScreen(ScreenName screenName) {
        currentScreen = screenName;
        Log.i("Analytics", "screen " + screenName);
    }
}
