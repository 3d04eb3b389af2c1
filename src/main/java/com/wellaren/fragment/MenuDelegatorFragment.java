/*
 * Keeps options menus in step with fragment visibility by registering fragments with the hosting
 * MenuManagerActivity, not through the framework flag. A fragment that asked for a menu is
 * registered only while it and its ancestors are visible and resumed. Registration also adds it to
 * its parent's delegates set. Pausing or hiding a fragment detaches its own menu and every child
 * delegate. Resuming or showing it asks each direct child to re-register. The hosting activity
 * must be a MenuManagerActivity, since it is cast to one.
 */
package com.wellaren.fragment;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.wellaren.activity.MenuManagerActivity;

import app.common.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MenuDelegatorFragment extends Fragment {

    public static final String TAG = MenuDelegatorFragment.class.getSimpleName();

    /**
     * Children currently registered with the activity, added and removed by registerMenu and
     * unregisterMenu of each child.
     */
    public final Set<MenuDelegatorFragment> delegates = new HashSet<>();
    /**
     * Records the last value passed to setHasOptionsMenu; register and refresh act only when it is
     * true.
     */
    public boolean optionsMenuRequested;

    public final void addDelegate(MenuDelegatorFragment delegate) {
        delegates.add(delegate);
    }

    public final void removeDelegate(MenuDelegatorFragment delegate) {
        delegates.remove(delegate);
    }

    public final boolean isMenuActive() {
        // A fragment's menu is active only while it is visible and resumed.
        boolean isActive = getUserVisibleHint() && isResumed();

        Fragment parent = getParentFragment();

        if (parent != null) {
            // The check recurses up through delegator parents, so any hidden or paused ancestor
            // deactivates the whole branch.
            if (parent instanceof MenuDelegatorFragment) {
                final MenuDelegatorFragment delegator = (MenuDelegatorFragment) parent;
                isActive = isActive && delegator.isMenuActive();
            } else {
                Log.w(TAG, String.format("non-%s in the hierarchy, can't grant menu will work correctly in every situation: %s", TAG, parent.getClass().getSimpleName()));
                // A plain parent is checked only for itself; the walk stops there and ancestors
                // above it are not inspected.
                isActive = isActive && parent.getUserVisibleHint() && parent.isResumed();
            }
        }

        return isActive;
    }

    /**
     * Unregisters every child delegate then clears the set; detachMenu also removes each from this
     * set, so the loop works on a copy of it.
     */
    public final void detachChildMenus() {
        if (delegates.size() == 0) {
            return;
        }

        for (MenuDelegatorFragment menuDelegatorFragment : new ArrayList<>(delegates)) {
            menuDelegatorFragment.detachMenu();
        }
        delegates.clear();
    }

    public final void attachChildMenus() {
        try {
            List<Fragment> childs = getChildFragmentManager().getFragments();
            // No children means nothing to attach.
            if (childs == null || childs.size() == 0) {
                return;
            }

            MenuDelegatorFragment delegator;
            for (Fragment fragment : childs) {
                if (fragment == null) {
                    continue;
                }
                if (fragment instanceof MenuDelegatorFragment) {
                    delegator = (MenuDelegatorFragment) fragment;
                    // refreshMenu registers a child only if it asked for a menu and is active, so
                    // hidden children stay detached.
                    delegator.refreshMenu();
                } else if (fragment.hasOptionsMenu()) {
                    Log.w(TAG, String.format("non-%s in the hierarchy, can't grant menu will work correctly in every situation: %s", TAG, fragment.getClass().getSimpleName()));
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    public final void refreshMenu() {
        // Both conditions are needed: asking for a menu is not enough while the fragment or an
        // ancestor is hidden or paused.
        if (optionsMenuRequested && isMenuActive()) {
            registerMenu();
        }
    }

    public final void detachMenu() {
        unregisterMenu();
    }

    public final void registerMenu() {
        MenuManagerActivity activity = (MenuManagerActivity) getActivity();
        // The parent's delegate set is updated only when addFragment returns true.
        if (activity.addFragment(this)) {
            final Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof MenuDelegatorFragment) {
                ((MenuDelegatorFragment) parentFragment).addDelegate(this);
            }
        }
    }

    public final void unregisterMenu() {
        MenuManagerActivity activity = (MenuManagerActivity) getActivity();
        // The parent's delegate set is changed only when removeFragment returns true.
        if (activity.removeFragment(this)) {
            final Fragment parentFragment = getParentFragment();
            if (parentFragment instanceof MenuDelegatorFragment) {
                ((MenuDelegatorFragment) parentFragment).removeDelegate(this);
            }
        }
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        // The super call is skipped, so the framework's own options-menu flag is left as it is and
        // the menu goes only through the activity.
        optionsMenuRequested = hasMenu;

        if (hasMenu && isMenuActive()) {
            registerMenu();
        } else {
            unregisterMenu();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // A pause first removes this fragment's own menu, then the menus of children registered
        // under it.
        if (optionsMenuRequested) {
            detachMenu();
        }

        detachChildMenus();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On resume this fragment registers before its children, so it is in the activity before
        // they are.
        if (optionsMenuRequested && isMenuActive()) {
            registerMenu();
        }

        attachChildMenus();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint is read before super updates it, so a repeated value can be detected.
        boolean old = getUserVisibleHint();

        super.setUserVisibleHint(isVisibleToUser);

        // An unchanged hint returns early, avoiding a second register or unregister pass.
        if (old == isVisibleToUser) {
            return;
        }

        if (optionsMenuRequested) {
            if (isVisibleToUser && isMenuActive()) {
                registerMenu();
            } else {
                unregisterMenu();
            }
        }

        // Becoming visible re-registers eligible children; becoming hidden detaches every
        // registered child.
        if (isVisibleToUser) {
            attachChildMenus();
        } else {
            detachChildMenus();
        }
    }
}
