package g.app.menu;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.wellaren.activity.MainActivity;

/**
 * Lets a plain fragment shown by MainActivity add to and handle the activity's options menu while
 * it is resumed.
 */
public class MenuCallback {
    public final MainActivity activity;
    public final Fragment fragment;

    public MenuCallback(MainActivity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * A removed or paused fragment neither adds menu items nor takes clicks.
     */
    public boolean isActive() {
        return fragment.isAdded() && fragment.isResumed();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (isActive()) {
            fragment.onCreateOptionsMenu(menu, inflater);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // False lets the activity handle the item itself.
        return isActive() && fragment.onOptionsItemSelected(item);
    }
}
