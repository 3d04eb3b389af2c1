/*
 * Refreshes the screen size figures in ApplicationContext from an activity's current
 * configuration, on resume and on configuration change, so they follow rotation and resizing.
 */
package app.common.ui;

import android.app.Activity;
import android.content.res.Configuration;

import com.wellaren.context.ApplicationContext;

/**
 * Refreshes the screen size figures the app keeps from an activity's configuration.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void onConfigurationChanged(Activity activity) {
        update(activity);
    }

    public static void onResume(Activity activity) {
        update(activity);
    }

    private static void update(Activity activity) {
        if (activity == null) {
            return;
        }
        ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
        Configuration configuration = activity.getResources().getConfiguration();
        // The mask keeps only the size class bits; small and normal count as small screens, large
        // and xlarge do not.
        appContext.screenSizeCategory = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        appContext.isSmallScreen = appContext.screenSizeCategory <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }
}
