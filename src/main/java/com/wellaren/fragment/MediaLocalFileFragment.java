/*
 * Shows the files of one media folder as a three-column grid under a full-width header row holding
 * the folder's name. The folder comes in as the "MediaStoreItem" argument. onActivityCreated
 * styles the view and starts LoadMediaFilesTask. That task reads the folder's rows from MediaStore
 * off the main thread, then builds the adapter and grid through setItems and populateList, and
 * toggles the empty view. A tapped grid item is passed to the main activity as a folder selection.
 */
package com.wellaren.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import java.util.List;

public class MediaLocalFileFragment extends Fragment {
    /**
     * The main activity, taken from the activity tracker in onCreate; onItemClicked hands it the
     * tapped item.
     */
    public MediaLocalFolderFragment.OnFolderSelectedListener folderListener;
    public MediaLocalFolderAdapter adapter;
    /**
     * The folder whose files are listed; its bucketId filters the query and its name becomes the
     * header row.
     */
    public MediaStoreItem mediaItem;
    public GridLayoutManager layoutManager;
    public ObservableRecyclerView recyclerView;
    public TextView emptyView;
    /**
     * Item spacing passed to ListSpacingDecoration; it stays 0 unless a caller changes it before
     * populateList runs.
     */
    public int spacing = 0;
    public ApplicationContext appContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the application object to be an ApplicationContext, since its theme
        // manager and activity tracker are used throughout.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        folderListener = appContext.activityTracker.getMainActivity();
        // The key must match the one MediaLocalRootFragment.onFolderSelected writes. Without
        // arguments, getArguments returns null and this line throws.
        mediaItem = getArguments().getParcelable("MediaStoreItem");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the layout root's own layout params are not applied; the fragment
        // manager attaches the view itself.
        return inflater.inflate(R.layout.recycler_list, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        // Any failure while wiring the views is logged, and the load task is then never started,
        // so the list stays blank.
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


            // The load runs once per onActivityCreated; this fragment has no onResume reload,
            // unlike the folder grid.
            new LoadMediaFilesTask().execute();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Fills items on a background thread and touches views only in onPreExecute and onPostExecute,
     * which run on the main thread.
     */
    public class LoadMediaFilesTask extends BackgroundTask<Void, Void, Void> {
        public List<MediaStoreItem> items = new ArrayList<MediaStoreItem>();
        public Cursor cursor;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Hides the empty message while loading so it does not flash before results arrive.
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground(Void... params) {
            try {
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                // Cursor columns are read by position below: 0 bucket name, 1 bucket id, 2 file
                // path, 3 title.
                String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE};
                // Only rows whose bucket id equals this folder's id are returned, newest first by
                // date added.
                cursor = appContext.getContentResolver().query(uri, projection, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{String.valueOf(getMediaItem().bucketId)}, MediaStore.Images.Media.DATE_ADDED + " DESC");

                // Header entry showing the folder name
                MediaStoreItem mediaStoreItem = new MediaStoreItem();
                mediaStoreItem.name = getMediaItem().name;
                // itemType 0 marks the header; the span lookup in populateList makes it fill a
                // whole row.
                mediaStoreItem.itemType = 0;
                items.add(mediaStoreItem);

                // Each row becomes an itemType 1 entry named by its title. A folder with 5 files
                // gives 6 items: the header plus 5.
                while (cursor.moveToNext()) {
                    MediaStoreItem item = new MediaStoreItem();
                    item.bucketId = cursor.getString(1);
                    item.name = cursor.getString(3);
                    item.path = cursor.getString(2);
                    item.itemType = 1;
                    items.add(item);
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
                // The adapter is built only when none exists yet or the grid lost it, so a second
                // run does not rebuild the grid.
                if (getAdapter() == null || getRecyclerView().getAdapter() == null) {
                    setItems(items);
                }

                // Zero items hides the grid; otherwise the adapter is attached if missing and the
                // grid is shown.
                if (getAdapter().getItemCount() == 0) {
                    getRecyclerView().setVisibility(View.GONE);
                } else {
                    if (getRecyclerView().getAdapter() == null) {
                        getRecyclerView().setAdapter(getAdapter());
                    }
                    getRecyclerView().setVisibility(View.VISIBLE);
                }

                // The empty message is shown exactly when the adapter has no items.
                getEmptyView().setVisibility(getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    private void setItems(List<MediaStoreItem> items) {
        populateList(items);
    }

    public final void populateList(final List<MediaStoreItem> items) {
        // A new adapter is created on every call, holding the same list the span lookup reads.
        this.adapter = new MediaLocalFolderAdapter(appContext, items);

        // 3 is the column count; the header's span of 3 in the lookup below must equal it.
        layoutManager = new GridLayoutManager(
                appContext, 3
        );

        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Header items span the whole row
                if (items != null && items.get(i).itemType == 0) {
                    // Header at index 0 takes all 3 columns; files take 1 each. With 7 files the
                    // rows hold 1, 3, 3 and 1 items.
                    return 3;
                } else {
                    return 1;
                }
            }
        });

        // Extra padding above the first row and below the last, converted from 56dp and 48dp to
        // pixels for the screen density.
        final int topspacing = DisplayUtils.dpToPx(appContext, 56.0f);
        final int bottomSpacing = DisplayUtils.dpToPx(appContext, 48.0f);

        recyclerView.addItemDecoration(new ListSpacingDecoration(spacing, topspacing, bottomSpacing));

        // Taps are routed by adapter position to onItemClicked.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                onItemClicked(position);
            }
        });

        // Returning true consumes the long press so no tap follows it.
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                onItemLongClicked(position);
                return true;
            }
        });
    }

    public final void onItemClicked(int position) {
        if (this.folderListener != null && adapter != null) {
            // Position 0 is the header item, so tapping it also reports an item, one carrying only
            // the folder name.
            this.folderListener.onFolderSelected(adapter.getItem(position));
        }
    }

    /**
     * Long presses are accepted but have no action yet.
     */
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

    public MediaStoreItem getMediaItem() {
        return mediaItem;
    }
}
