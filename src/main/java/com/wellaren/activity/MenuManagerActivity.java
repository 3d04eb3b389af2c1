/*
 * Activity that merges options-menu work from registered MenuDelegatorFragment objects. Menu
 * creation, preparation and item selection first run the activity's own handling, then call each
 * registered fragment in HashSet order, which is unspecified. Adding or removing fragments asks
 * for a menu rebuild, and the request is posted once to the main looper however many changes
 * arrive.
 */
package com.wellaren.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.wellaren.fragment.MenuDelegatorFragment;

import java.util.HashSet;
import java.util.Set;

public class MenuManagerActivity extends BaseActivity {

    /**
     * True from the moment a rebuild is posted until it runs, so repeated schedule calls in
     * between queue only one supportInvalidateOptionsMenu.
     */
    public boolean invalidatePending;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Set<MenuDelegatorFragment> fragments = new HashSet<>();
    public boolean menuCreated;

    /**
     * Returns false for an already-registered fragment. A rebuild is scheduled only if the menu
     * already exists; otherwise the first onCreateOptionsMenu will include the fragment anyway.
     */
    public boolean addFragment(MenuDelegatorFragment fragment) {
        if (fragments.add(fragment)) {
            if (menuCreated) {
                scheduleInvalidateOptionsMenu();
            }
            return true;
        }

        return false;
    }

    /**
     * A rebuild is scheduled on every successful removal, even if the menu has not been created
     * yet.
     */
    public boolean removeFragment(MenuDelegatorFragment fragment) {
        if (fragments.remove(fragment)) {
            scheduleInvalidateOptionsMenu();
            return true;
        }
        return false;
    }

    public final void scheduleInvalidateOptionsMenu() {
        if (invalidatePending) return;
        invalidatePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidatePending = false;
                supportInvalidateOptionsMenu();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        for (MenuDelegatorFragment f : fragments) {
            f.onCreateOptionsMenu(menu, inflater);
        }
        // From here on, addFragment schedules rebuilds.
        menuCreated = true;
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        for (MenuDelegatorFragment f : fragments) {
            f.onPrepareOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragments.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);

        for (MenuDelegatorFragment f : fragments) {
            // The non-short-circuit OR still calls every fragment after one returns true; the
            // result is true if the activity or any fragment handled the item.
            result |= f.onOptionsItemSelected(item);
        }
        return result;
    }
}
