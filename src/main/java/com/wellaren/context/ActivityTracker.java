/*
 * Keeps a reference to the MainActivity that is alive, using lifecycle callbacks registered in the
 * constructor; ApplicationContext reads it to refresh counters, and it is null while no
 * MainActivity exists.
 */
package com.wellaren.context;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wellaren.activity.MainActivity;

/**
 * Keeps the MainActivity that is alive now, from the activity lifecycle callbacks.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public MainActivity mainActivity;

    public ActivityTracker(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity) {
            // A newly created MainActivity replaces any earlier one.
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The check is by identity, so destroying an older MainActivity after a newer one was
        // created keeps the newer reference.
        if (activity == mainActivity) {
            mainActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
