/*
 * Shows the files listed by the app's file manager in a grid and lets the user open, share, delete
 * or reopen each one under a chosen MIME type, and cancel running system downloads. LoadFilesTask
 * fetches the files in the stored sort order. Its onPostExecute either builds the adapter through
 * setupList or hands the existing adapter the new list. setupList installs the grid layout
 * manager, spacing and click listeners only when no layout manager is set, so
 * onConfigurationChanged drops the manager on a rotation to force a rebuild with a new column
 * count. isDownloading and cancelDownload share downloadId, so a cancel must follow the menu's
 * isDownloading check for the same item.
 */
package com.wellaren.fragment;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellaren.activity.ImageViewerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.adapter.DownloadLocalAdapter;
import com.wellaren.view.ListSpacingDecoration;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;
import com.wellaren.view.observablescrollview.ObservableScrollViewCallbacks;
import com.wellaren.view.observablescrollview.ScrollState;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.las.ratitas.fans.R;

import app.common.task.BackgroundTask;
import core.common.support.MenuTintHelper;
import lib.core.helper.MimeUtils;
import app.common.widget.ItemClickSupport;
import app.common.util.ColorUtils;
import app.common.util.DisplayUtils;
import app.common.util.ErrorLogger;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import pub.devrel.easypermissions.AfterPermissionGranted;

/**
 * Registers itself as the recycler's scroll callbacks, which show or hide the host toolbar, and as
 * a pull-to-refresh listener that reloads the files.
 */
public class DownloadLocalFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {

    public ApplicationContext appContext;
    public MainActivity mainActivity;
    public DownloadLocalAdapter adapter;
    public ObservableRecyclerView recyclerView;
    public MultiSwipeRefreshLayout swipeRefreshLayout;
    public TextView emptyView;
    /**
     * Layout manager state kept across the rebuild of the grid; setupList restores it once into
     * the next manager it creates and then clears it.
     */
    public Parcelable listState;
    /**
     * Starts at -1, meaning no configuration change has been seen yet; getItemSpacing treats -1
     * like portrait.
     */
    public int lastOrientation = -1;
    /**
     * Id of the running download whose title matched the last item checked by isDownloading, or -1
     * when none matched.
     */
    public int downloadId = -1;
    /**
     * Set on the first permission request and never reset, so one fragment instance asks at most
     * once.
     */
    public boolean permissionAsked;

    public DownloadLocalFragment() {
        // This listener is created but never attached to any view
        new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = adapter.getItem(position);
                openItem(file);
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts assume the host is a MainActivity inside an ApplicationContext; any other
        // host throws ClassCastException here.
        appContext = (ApplicationContext) this.getActivity().getApplicationContext();
        mainActivity = (MainActivity) this.getActivity();
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        return layoutInflater.inflate(R.layout.recycler_list, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // getView is non-null here because onCreateView has already returned the inflated layout.
        emptyView = getView().findViewById(R.id.empty);
        recyclerView = getView().findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollViewCallbacks(this);
        if (appContext.themeManager.isDarkTheme()) {
            view.findViewById(R.id.recycler_layout).setBackgroundColor(
                    getResources().getColor(R.color.main_background_dark));
        } else {
            view.findViewById(R.id.recycler_layout).setBackgroundColor(
                    getResources().getColor(R.color.main_background_light));
        }
        // Runs before onResume, so with permission already granted the first start loads the files
        // twice.
        new LoadFilesTask().execute();
    }

    @AfterPermissionGranted(1029)
    private void checkPermRefresh() {
        // Holds the only permission this fragment checks; 1029 must match the
        // AfterPermissionGranted value so a grant re-enters this method.
        String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE };
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            new LoadFilesTask().execute();
        } else if (!permissionAsked) {
            // Asked once: closing the prompt resumes this fragment, and asking again there would
            // prompt endlessly after a denial.
            permissionAsked = true;
            EasyPermissions.requestPermissions(
                    getActivity(), null, 1029, perms);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.download_option_menu, menu);
        MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
        // A white contrast colour means the action bar background is dark, so the refresh icon is
        // tinted white; otherwise it is tinted grey.
        if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor)
                == Color.WHITE) {
            refreshMenuItem.setIcon(R.drawable.refresh);
            MenuTintHelper.tint(appContext, refreshMenuItem, R.color.white);
        } else {
            refreshMenuItem.setIcon(R.drawable.refresh);
            MenuTintHelper.tint(appContext, refreshMenuItem, R.color.grey600);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handled items still fall through to the superclass result, so the return value does not
        // tell whether this fragment acted.
        switch (item.getItemId()) {
            case R.id.menu_sortby: {
                showSortDialog();
                break;
            }
            case R.id.menu_refresh: {
                new LoadFilesTask().execute();
                break;
            }
            case R.id.menu_cancel_all: {
                cancelAllDownloads();
                break;
            }
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Only an orientation change saves the scroll state and drops the layout manager;
            // setupList then builds a new one with the column count for the new width. Any other
            // change leaves the manager in place, so setupList just re-attaches the item action
            // listener.
            if (newConfig.orientation != lastOrientation) {
                lastOrientation = newConfig.orientation;
                if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                    listState = recyclerView.getLayoutManager().onSaveInstanceState();
                }
                recyclerView.setLayoutManager(null);
            }
            setupList(false, null);
        } catch (Exception ex) {
            // Any exception during the rebuild is logged and the configuration change goes on
            // without it.
            ErrorLogger.log(ex);
        }
    }

    /**
     * Maps an adapter position to its file and delegates to openItem(File), which picks how to
     * open it.
     */
    public final void openItem(int position) {
        File file = adapter.getItem(position);
        openItem(file);
    }

    /**
     * A long press opens the same per-item menu as the adapter's item action.
     */
    public final void longPressItem(int position) {
        showItemMenu(position);
    }

    /**
     * Shares the selected file to apps
     */
    public final void shareItem(int position) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = adapter.getItem(position);
            intent.setType("*/*");
            Uri uri = FileProvider.getUriForFile(getActivity(),
                    getActivity().getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Removes index 0 until none remain, so setupList ends with exactly the one spacing decoration
     * it adds.
     */
    public final void clearItemDecorations() {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * The position is not read; the id comes from the last isDownloading call, which showItemMenu
     * makes for the same item before offering this action.
     */
    public final void cancelDownload(int position) {
        try {
            if (downloadId != -1) {
                DownloadManager downloadManager = (DownloadManager) getActivity()
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.remove(downloadId);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * A running download counts as this file when its title equals the file name; the first match
     * wins. For example, file "a.mp4" and a running download titled "a.mp4" with id 42 store 42 in
     * downloadId and return true. The cursor is closed on both return paths, and a miss resets
     * downloadId to -1.
     */
    public final boolean isDownloading(int position) {
        File file = adapter.getItem(position);
        DownloadManager downloadManager = (DownloadManager) getActivity()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(downloadQuery);
        while (cursor.moveToNext()) {
            String name =
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
            int id = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            if (file.getName().equals(name)) {
                downloadId = id;
                cursor.close();
                return true;
            }
        }
        cursor.close();
        downloadId = -1;
        return false;
    }

    /**
     * Shows the itemMenu dialog for the downloaded file
     */
    public void showItemMenu(final int position) {
        List<String> titles = new ArrayList<>();
        final List<String> tags = new ArrayList<>();
        titles.add(getResources().getString(R.string.share));
        tags.add("SHARE");
        if (isDownloading(position)) {
            titles.add(getResources().getString(R.string.cancel_download));
            tags.add("CANCEL_DOWNLOAD");
        } else {
            titles.add(getResources().getString(R.string.delete));
            tags.add("DELETE");
        }
        titles.add(getResources().getString(R.string.open_as));
        tags.add("OPEN_AS");
        final String[] titleArray = new String[titles.size()];
        titles.toArray(titleArray);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.items(titleArray);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog materialDialog, View view, int which,
                    CharSequence charSequence) {
                String tag = tags.get(which);
                if (tag.equals("SHARE")) {
                    shareItem(position);
                } else if (tag.equals("DELETE")) {
                    confirmDelete(position);
                } else if (tag.equals("CANCEL_DOWNLOAD")) {
                    cancelDownload(position);
                } else if (tag.equals("OPEN_AS")) {
                    File file = adapter.getItem(position);
                    showOpenAsDialog(file);
                }
                materialDialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Deletes the downloaded file
     */
    public final void confirmDelete(final int position) {
        try {
            DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                File file = adapter.getItem(position);
                                // The item leaves the list only once the file is deleted.
                                if (file.delete()) {
                                    adapter.remove(file);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    };
            new MaterialAlertDialogBuilder(getActivity())
                    .setMessage(R.string.confirm_message)
                    .setPositiveButton(getString(R.string.ok), dialogClickListener)
                    .setNegativeButton(getString(R.string.cancel), dialogClickListener)
                    .show();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Shows sort dialog
     */
    public final void showSortDialog() {
        try {
            CharSequence items[] = getResources().getTextArray(R.array.sort_file_entries);
            new MaterialAlertDialogBuilder(getActivity()).setSingleChoiceItems(items,
                    appContext.settings.getSortBy(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appContext.settings.setSortBy(which);
                            new LoadFilesTask().execute();
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Removes every download that the query reports as running. It does not change downloadId.
     */
    public final void cancelAllDownloads() {
        DownloadManager downloadManager = (DownloadManager) getActivity()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(downloadQuery);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
            downloadManager.remove(id);
        }
        cursor.close();
    }

    /**
     * Sets up the listeners for the itemview
     */
    public final void setItemListeners() {
        // A tap opens the file at that position.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            openItem(position);
        });
        // A long press shows the item menu, and returning true consumes the event.
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener((recyclerView, position, v) -> {
            longPressItem(position);
            return true;
        });
    }

    /**
     * Opens the selected file
     */
    public final void openItem(final File file) {
        try {
            String mimeType = MimeUtils.getMimeType(file.getPath());
            if (!TextUtils.isEmpty(mimeType)) {
                if (mimeType.contains("video")) {
                    appContext.miniPlayer.play(file);
                } else if (mimeType.contains("audio")) {
                    appContext.miniPlayer.play(file);
                } else if (mimeType.contains("image")) {
                    ArrayList<String> imageLinks = new ArrayList<String>();
                    int j = 0;
                    int selectedPosition = 0;
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        String path = adapter.getItem(i).getPath();
                        String itemMimeType = MimeUtils.getMimeType(path);
                        // Items whose type cannot be found are skipped, so j counts images only
                        // and selectedPosition indexes imageLinks, not the adapter.
                        if (itemMimeType != null && itemMimeType.contains("image")) {
                            imageLinks.add(path);
                            if (path.equals(file.getPath())) {
                                selectedPosition = j;
                            }
                            j++;
                        }
                    }
                    Intent intent =
                            new Intent(appContext, ImageViewerActivity.class);
                    intent.putExtra("SHARE_TITLE", "");
                    intent.putExtra("SHARE_URL", "");
                    intent.putExtra("SHOW_GALLERY_BUTTON", true);
                    intent.putExtra("SELECTED_POSITION", selectedPosition);
                    intent.putExtra("SHOW_DOWNLOAD", false);
                    intent.putStringArrayListExtra("IMAGE_LINKS", imageLinks);
                    startActivityForResult(intent, 10013);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".provider", file);
                    intent.setDataAndType(uri, mimeType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, ""));
                }
            } else {
                showOpenAsDialog(file);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Lists the files in the order chosen by the stored sort index and then updates the list on
     * the UI side.
     */
    public class LoadFilesTask extends BackgroundTask<Void, Void, List<File>> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<File> doInBackground(Void... voids) {
            // A sort index outside 0 to 2, or any exception, yields null, which onPostExecute
            // treats like an empty folder.
            try {
                if (appContext.settings.getSortBy() == 0) {
                    return appContext.fileManager.listFiles(lib.core.files.SortOrder.SortBy.Name);
                } else if (appContext.settings.getSortBy() == 1) {
                    return appContext.fileManager.listFiles(lib.core.files.SortOrder.SortBy.Date);
                } else if (appContext.settings.getSortBy() == 2) {
                    return appContext.fileManager.listFiles(lib.core.files.SortOrder.SortBy.Size);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
            return null;
        }

        @Override
        public void onPostExecute(List<File> files) {
            super.onPostExecute(files);
            // A null or empty result hides the grid and shows the empty view, and it keeps the
            // adapter's old items.
            if ((files != null) && (files.size() > 0)) {
                // The adapter is built only on the first non-empty load; later loads hand it the
                // new list, so a refresh or sort change shows it.
                if ((adapter == null) || (recyclerView.getAdapter() == null)) {
                    setupList(true, files);
                } else {
                    adapter.setItems(files);
                }
                // The adapter is set on every non-empty load, whichever branch ran above.
                recyclerView.setAdapter(adapter);
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is cleared after a fixed 1000 ms, whether or not the load has
        // finished by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
        new LoadFilesTask().execute();
    }

    /**
     * Opens the file under a type the user picked rather than the detected one. setDataAndType
     * replaces the type set just before it, and the read grant lets the chosen app open the
     * content Uri.
     */
    public final void openFileWithType(final File file, final String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(mimeType);
        Uri uri = FileProvider.getUriForFile(getActivity(),
                getActivity().getPackageName() + ".provider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mimeType);
        startActivity(Intent.createChooser(intent, getString(R.string.open_as)));
    }

    /**
     * Prompts the user with different file type options
     */
    public final void showOpenAsDialog(final File file) {
        try {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.open_as);
            builder.items(R.array.open_as);
            builder.itemsCallback(new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog materialDialog, View view, int which,
                        CharSequence charSequence) {
                    switch (which) {
                        case 0: {
                            openFileWithType(file, "text/*");
                            break;
                        }
                        case 1: {
                            openFileWithType(file, "audio/*");
                            break;
                        }
                        case 2: {
                            openFileWithType(file, "video/*");
                            break;
                        }
                        case 3: {
                            openFileWithType(file, "image/*");
                            break;
                        }
                        default: {
                            openFileWithType(file, "*/*");
                            break;
                        }
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Column count follows the screen width in dp: under 600 gives 1, 600 to 899 gives 2, 900 and
     * over gives 3. For example, 1440 px at density 2.0 is 720 dp, giving 2 columns. With no
     * activity the count stays 1.
     */
    public final void setupList(boolean bind, final List<File> files) {
        int grid_col_no = 1;
        if (this.getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = getResources().getDisplayMetrics().density;
            float dpWidth = outMetrics.widthPixels / density;
            if (dpWidth >= 600) {
                grid_col_no = 2;
            }
            if (dpWidth >= 900) {
                grid_col_no = 3;
            }
        }
        // binding
        if (bind) {
            // bind true builds a new adapter with the theme's row layout. bind false reuses the
            // current one, which must already exist.
            if (appContext.themeManager.isDarkTheme()) {
                adapter = new DownloadLocalAdapter(appContext, files, R.layout.download_row_dark);
            } else {
                adapter = new DownloadLocalAdapter(appContext, files, R.layout.download_row_light);
            }
        }
        // Re-attached on every call, so the adapter's action control always opens this fragment's
        // item menu.
        adapter.setOnItemActionListener(new DownloadLocalAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position, View view) {
                showItemMenu(position);
            }
        });
        // Only a missing layout manager triggers the grid, state restore, spacing and click setup,
        // so repeat calls with a manager in place add none of them twice.
        if (recyclerView.getLayoutManager() == null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, grid_col_no);
            // Every position takes one span, so each item fills one column.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    adapter.getItemViewType(position);
                    return 1;
                }
            });
            // The saved state is applied once and cleared, so a later rebuild starts from the top
            // unless new state is saved.
            if (listState != null) {
                gridLayoutManager.onRestoreInstanceState(listState);
                listState = null;
            }
            recyclerView.setLayoutManager(gridLayoutManager);
            clearItemDecorations();
            int margin = getItemSpacing();
            recyclerView.addItemDecoration(new ListSpacingDecoration(DisplayUtils.dpToPx(appContext, 0), margin, margin));
            setItemListeners();
        }
    }

    /**
     * Before any configuration change lastOrientation is -1, which counts as portrait. Values are
     * 56 dp in portrait and 48 dp in landscape, and being nested in a parent fragment adds 50 dp
     * in both cases, giving 106 and 98.
     */
    public int getItemSpacing() {
        int spacing;
        if (lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getParentFragment() != null) {
                spacing = DisplayUtils.dpToPx(
                        appContext, 98);
            } else {
                spacing = DisplayUtils.dpToPx(appContext, 48);
            }
        } else {
            if (getParentFragment() != null) {
                spacing = DisplayUtils.dpToPx(
                        appContext, 106);
            } else {
                spacing = DisplayUtils.dpToPx(appContext, 56);
            }
        }
        return spacing;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list state
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("LIST_STATE_KEY", listState);
        }
    }

    /**
     * Scroll position changes need no handling here; only the end of a gesture matters.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Scrolling back toward the top (DOWN) brings the toolbar and the mini player back;
        // scrolling on toward the end (UP) hides them, as MainActivity does. Each happens only if
        // the toolbar is not already in the target state.
        if (scrollState == ScrollState.DOWN) {
            if (!mainActivity.isToolbarShown()) {
                mainActivity.showToolbar(null);
                appContext.miniPlayer.show();
            }
        } else if (scrollState == ScrollState.UP) {
            if (mainActivity.isToolbarShown()) {
                mainActivity.hideToolbar(null);
                appContext.miniPlayer.hide();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the files on every resume once storage read permission is granted; otherwise it
        // asks once, and 1029 brings a grant back to checkPermRefresh.
        checkPermRefresh();
    }
}
