/*
 * Test helpers for the Downloads screen. open starts the Downloads module in a MainActivity and
 * waits until a fragment of the wanted class exists anywhere in the fragment tree. swipe sends a
 * down, a scroll and an up to a list, then idles the main looper so scroll callbacks run.
 */
package com.wellaren.downloads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.wellaren.Wait;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;

/** Opens the Downloads module as the Home page does and finds the page shown in it. */
final class DownloadsScreen {
    static <T extends Fragment> T open(MainActivity activity, Class<T> page) {
        ApplicationContext app = (ApplicationContext) activity.getApplication();
        // Looks up the seeded module with guid downloads; get(0) throws if seeding made none.
        Module downloads = app.database.getModulesByGuid("downloads").get(0);
        activity.openModule(downloads.getType(), downloads.getModuleId(), downloads.getGuid(), true, false);
        // The page fragments appear only after openModule's work has run, so the search is polled
        // and then repeated to return the instance.
        Wait.until(() -> find(activity.getSupportFragmentManager(), page) != null);
        return find(activity.getSupportFragmentManager(), page);
    }

    /** One finger gesture on a list: down, a scroll by dy, up. */
    static void swipe(View list, int dy) {
        // Down and up at the same point with zero times; scrollBy between them moves the content,
        // so listeners see one touch gesture that scrolled by dy.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.scrollBy(0, dy);
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first over each manager's fragments and their child managers; returns the first
     * instance of type in that order, or null.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
