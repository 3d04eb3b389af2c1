package core.common.navigation;

import androidx.fragment.app.Fragment;

/**
 * A screen that handles Back itself; returns true when it did.
 */
public interface BackPressHandler {
    /**
     * False lets the caller run its default Back.
     */
    boolean onBackPressed();

    /**
     * Back inside a screen that stacks its own child screens: pops the last one, if any.
     */
    static boolean popChildBackStack(Fragment fragment) {
        // popBackStack is asynchronous. The entry is gone only once the manager runs its pending
        // transactions.
        if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
            fragment.getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
