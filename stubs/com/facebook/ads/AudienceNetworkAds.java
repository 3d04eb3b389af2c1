// Stand-in for the Facebook Audience Network SDK (not served); not the real SDK: a plain
// placeholder banner that reports loaded, unless a test called AdView.failNextLoad().
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static class InitSettingsBuilder {
        public void initialize() {
            // Immediate here; the SDK initializes asynchronously.
            initialized = true;
        }
    }
}
