/*
 * Hosts the local media screens in a child frame. It starts with the folder grid, and swaps in a
 * folder's file list when the grid reports a selection. Opening a folder adds a back-stack entry,
 * so onBackPressed pops back to the grid. Both children share one tag, which lets
 * onActivityCreated tell whether something is already shown.
 */
package com.wellaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.mediastore.MediaStoreItem;
import com.las.ratitas.fans.R;

import core.common.navigation.BackPressHandler;

public class MediaLocalRootFragment extends Fragment implements MediaLocalFolderFragment.OnFolderSelectedListener, BackPressHandler {
    public ApplicationContext appContext;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The grid is added only when no child holds the tag, so a recreated view does not stack a
        // second grid over the one showing.
        if (getChildFragmentManager().findFragmentByTag("LocalMediaRootFragment") == null) {
            Fragment fragment = new MediaLocalFolderFragment();
            // The folder grid instance is kept across configuration changes, with its adapter and
            // saved layout state.
            fragment.setRetainInstance(true);
            FragmentTransaction transaction = this.getChildFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.local_media_root_frame, fragment,
                    "LocalMediaRootFragment");

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            // The commit is allowed even after state has been saved, and it can then be lost on
            // restore.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_media_root, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The empty body means this fragment writes nothing into outState.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    /**
     * Back from a folder's files returns to the folder grid.
     */
    @Override
    public boolean onBackPressed() {
        return BackPressHandler.popChildBackStack(this);
    }

    public void onContentShown() {
    }

    public void onContentHidden() {
    }

    @Override
    public void onFolderSelected(MediaStoreItem item) {
        Fragment fragment = new MediaLocalFileFragment();

        Bundle arg = new Bundle();
        arg.putParcelable("MediaStoreItem", item);
        fragment.setArguments(arg);

        FragmentTransaction transaction = this.getChildFragmentManager()
                .beginTransaction();
        // The file list reuses the grid's tag, so the check in onActivityCreated also sees it.
        transaction.replace(R.id.local_media_root_frame, fragment,
                "LocalMediaRootFragment");
        // The back-stack entry is what popChildBackStack undoes to return to the folder grid.
        transaction.addToBackStack("LocalMediaRootFragment");

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        transaction.commitAllowingStateLoss();

        // Tells the main activity that a child screen opened on top of the root.
        appContext.activityTracker.getMainActivity().onChildFragmentOpened();
    }
}
