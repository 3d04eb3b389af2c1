/*
 * Lists every media folder on external storage as a grid and reports a tapped folder to the parent
 * MediaLocalRootFragment. On every resume it checks the storage read permission through
 * EasyPermissions. With the permission it runs LoadFolderListTask, which groups MediaStore rows by
 * bucket and keeps one entry per folder. The task hands the list to populateList. That method
 * reuses one adapter and sets up the layout manager, decoration and saved scroll state only the
 * first time. onPause stores the grid's layout state so the next populateList can restore the
 * scroll position.
 */
package com.wellaren.fragment;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.mediastore.MediaStoreItem;
import com.wellaren.fragment.adapter.MediaLocalFolderAdapter;
import com.wellaren.view.ListSpacingDecoration;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;
import com.las.ratitas.fans.R;

import app.common.task.BackgroundTask;
import app.common.util.DisplayUtils;
import app.common.util.ErrorLogger;
import app.common.widget.ItemClickSupport;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import pub.devrel.easypermissions.AfterPermissionGranted;

public class MediaLocalFolderFragment extends Fragment {
    /**
     * Set only when the parent fragment is a MediaLocalRootFragment; otherwise taps report
     * nothing.
     */
    public OnFolderSelectedListener listener;
    public MediaLocalFolderAdapter adapter;
    public GridLayoutManager layoutManager;
    public ObservableRecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Layout manager state captured in onPause and restored the first time a layout manager is
     * attached.
     */
    public Parcelable layoutState;
    public int spacing = 0;
    public ApplicationContext appContext;
    public boolean permissionAsked;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null parent leaves the layout root's own layout params unapplied; the fragment
        // manager attaches the view.
        return inflater.inflate(R.layout.recycler_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        try {
            View view = getView();

            if (appContext.themeManager.isDarkTheme()) {
                view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            } else {
                view.findViewById(R.id.recycler_layout).setBackgroundColor(getResources().getColor(R.color.main_background_light));
            }

            recyclerView = view.findViewById(R.id.recycler);
            recyclerView.setHasFixedSize(true);


            // Scroll events of the grid go to the main activity, which must implement the
            // observable scroll callbacks.
            recyclerView.setScrollViewCallbacks(appContext.activityTracker.getMainActivity());

            recyclerView.setVerticalFadingEdgeEnabled(false);

            emptyView = view.findViewById(R.id.empty);

            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.theme_dark_footer));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.theme_light_footer));
            }

            // Kept hidden until a load finishes, so the empty message does not appear before
            // results.
            emptyView.setVisibility(View.GONE);

            // getParentFragment is non-null when this grid is hosted in MediaLocalRootFragment's
            // child fragment manager.
            if (getParentFragment() != null && getParentFragment() instanceof MediaLocalRootFragment) {
                listener = (MediaLocalRootFragment) getParentFragment();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (layoutManager != null) {
            // Saved each pause, so leaving for a folder's files and coming back keeps the grid's
            // scroll position.
            layoutState = layoutManager.onSaveInstanceState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A reload on every resume picks up folders added or removed while the fragment was in the
        // background.
        checkPermRefresh();
    }

    /**
     * EasyPermissions calls this method again when request code 1029 is granted, so the load also
     * starts right after the user accepts.
     */
    @AfterPermissionGranted(1029)
    private void checkPermRefresh() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            // A fresh task per call, since this runs on each resume and after a grant.
            new LoadFolderListTask().execute();
        } else if (!permissionAsked) {
            // Asked once: closing the prompt resumes this fragment, and asking again there would
            // prompt endlessly after a denial.
            permissionAsked = true;
            EasyPermissions.requestPermissions(
                    getActivity(),
                    null,
                    1029,
                    perms);
        }
    }

    public class LoadFolderListTask extends BackgroundTask<Void, Void, Void> {
        public List<MediaStoreItem> items = new ArrayList<MediaStoreItem>();
        public Cursor cursor;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Hides the empty message while the folder list reloads.
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                // Cursor columns are read by position below: 0 bucket name, 1 bucket id, 2 file
                // path.
                String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA};
                // Excluding null bucket ids matters: Hashtable rejects null keys, and such a row
                // would throw in containsKey and end the load. Rows come newest first.
                cursor = appContext.getContentResolver().query(uri, projection, MediaStore.Images.Media.BUCKET_ID + " IS NOT NULL", null, MediaStore.Images.Media.DATE_ADDED + " DESC");

                // One entry per bucket
                Hashtable<String, MediaStoreItem> buckets = new Hashtable<>();
                while (cursor.moveToNext()) {
                    MediaStoreItem item = new MediaStoreItem();
                    item.bucketId = cursor.getString(1);
                    item.name = cursor.getString(0);
                    item.path = cursor.getString(2);
                    item.itemType = 1;

                    // Only the first row seen per bucket is kept, which is the newest file in that
                    // folder. Rows A and B in bucket 7 and C in bucket 9 give [A, C].
                    if (!buckets.containsKey(item.bucketId)) {
                        items.add(item);
                        buckets.put(item.bucketId, item);
                    }
                }
                // close is only reached when no exception occurred first.
                cursor.close();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }


        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // Every load hands its list on, so the grid shows the buckets found now.
                setItems(items);

                // Zero folders shows the empty message in place of the grid.
                if (getAdapter().getItemCount() == 0) {
                    getRecyclerView().setVisibility(View.GONE);
                    getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    // The adapter is attached once; later loads only swap its items.
                    if (getRecyclerView().getAdapter() == null) {
                        getRecyclerView().setAdapter(getAdapter());
                    }

                    getRecyclerView().setVisibility(View.VISIBLE);
                    getEmptyView().setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    private void setItems(List<MediaStoreItem> items) {
        populateList(items);
    }

    public final void populateList(final List<MediaStoreItem> items) {
        // The adapter is created once and reused across calls, each call giving it the new list.
        if (this.adapter == null) {
            // The first load creates the adapter; later loads keep it so the grid's adapter and
            // the span lookup both see the new list.
            this.adapter = new MediaLocalFolderAdapter(appContext, items);
        } else {
            this.adapter.setItems(items);
        }

        // Layout manager, span lookup, decoration and scroll restore are set up only once, so
        // repeated loads do not stack spacing decorations.
        if (recyclerView.getLayoutManager() == null) {
            layoutManager = new GridLayoutManager(
                    appContext, 3
            );

            recyclerView.setLayoutManager(layoutManager);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Header items span the whole row; the adapter holds the list shown now
                    if (adapter.getItem(i).itemType == 0) {
                        // Folder entries are all itemType 1 and take one column each: 7 folders
                        // fill rows of 3, 3 and 1.
                        return 3;
                    } else {
                        return 1;
                    }
                }
            });

            // Extra padding above the first row and below the last, converted from 56dp and 48dp
            // to pixels for the screen density.
            final int topspacing = DisplayUtils.dpToPx(appContext, 56.0f);
            final int bottomSpacing = DisplayUtils.dpToPx(appContext, 48.0f);

            recyclerView.addItemDecoration(new ListSpacingDecoration(spacing, topspacing, bottomSpacing));

            // Restoring right after the layout manager is attached puts the grid back at the
            // position stored by onPause.
            if (layoutState != null && recyclerView != null && recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
            }
        }

        // The click listeners are set again on each call; each setter replaces the listener it
        // holds.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                onItemClicked(position);
            }
        });

        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                onItemLongClicked(position);
                return true;
            }
        });
    }

    public final void onItemClicked(int position) {
        if (this.listener != null && adapter != null) {
            // The tapped folder goes to the parent, which opens its files.
            this.listener.onFolderSelected(adapter.getItem(position));
        }
    }

    public final void onItemLongClicked(int position) {
    }

    public ObservableRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getEmptyView() {
        return emptyView;
    }

    public MediaLocalFolderAdapter getAdapter() {
        return adapter;
    }

    /**
     * Receives the folder item picked in the grid.
     */
    public interface OnFolderSelectedListener {
        void onFolderSelected(MediaStoreItem item);
    }
}
