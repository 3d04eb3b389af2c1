/*
 * Shows a bottom sheet where the user names a group and ticks feed modules to put in it, then
 * saves that choice. onCreate takes the application context, onCreateView inflates the layout, and
 * onActivityCreated wires the toolbar, name field, save button and grid before starting
 * LoadDataTask. That task reads modules and feeds off the main thread, orders them, and turns each
 * Feed-type module into an ExploreItem. It then publishes the list and, when moduleId names an
 * existing group, pre-ticks that group's members. Tapping an item toggles its tick, and save runs
 * SaveGroupTask, which stores the ticked ids as JSON and then dismisses the sheet.
 */
package com.wellaren.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Feed;
import com.wellaren.fragment.adapter.ExploreChannelGroupAdapter;
import com.wellaren.metadata.MetadataModule;
import com.wellaren.view.ClearableEditText;
import com.wellaren.view.FButton;
import com.wellaren.view.GridSpacingDecoration;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;
import com.wellaren.view.observablescrollview.ObservableScrollViewCallbacks;
import com.wellaren.view.observablescrollview.ScrollState;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.las.ratitas.fans.R;

import app.common.task.BackgroundTask;
import app.common.core.ModuleNameFormatter;
import app.common.data.ExploreGroupData;
import app.common.ui.ActivityHelper;
import app.common.util.ColorUtils;
import app.common.util.DisplayUtils;
import app.common.util.ErrorLogger;
import app.common.widget.ItemClickSupport;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ExploreChannelGroupFragment extends BottomSheetDialogFragment implements
        ObservableScrollViewCallbacks {

    /**
     * Set in onCreate; nearly every later step reads it, so nothing here works before onCreate has
     * run.
     */
    public ApplicationContext appContext;
    /**
     * Scroll state of the grid's layout manager, filled by onSaveInstanceState or updateList(true)
     * and applied the next time setupGridLayout builds a layout manager.
     */
    public Parcelable listState;
    /**
     * The stored group whose id matches moduleId, found by LoadDataTask; when it is set, its name
     * and member ids seed the form.
     */
    public com.wellaren.data.Module module;
    /**
     * Decides what save does: null inserts a new group module, a value updates the group with that
     * id. Set it through setModuleId before the sheet is shown.
     */
    public Long moduleId;

    public ObservableRecyclerView recyclerView;
    /**
     * Last seen screen orientation, compared in onResume and onConfigurationChanged to decide
     * whether the grid needs rebuilding.
     */
    public int orientation = -1;
    /**
     * One Feed per module id; if several feeds share a module id, the last one read from the
     * database wins.
     */
    public Hashtable<Long, Feed> feedsByModuleId;
    public List<com.wellaren.data.Module> modules = null;

    /**
     * The list currently shown, also read by the span lookup in setupGridLayout to size each cell.
     */
    public List<ExploreItem> items;
    /**
     * True when the display is at least 600dp wide, computed in setupGridLayout.
     */
    public boolean isTablet;

    /**
     * Created lazily by updateList the first time the loaded data is published.
     */
    public ExploreChannelGroupAdapter adapter;

    public DismissListener dismissListener;

    /**
     * Runs the whole view setup in one try block, so an exception at any step is logged and the
     * remaining steps are skipped.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            View dialogView = getView();

            // Initiate Toolbar
            Toolbar toolbar = dialogView.findViewById(R.id.explore_channel_group_toolbar);
            // The contrast colour of the action bar background picks the arrow: a white contrast
            // colour means a dark bar, so the light arrow is used. In right-to-left layouts the
            // arrow points right.
            int headerTitleColor = ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor);
            if (headerTitleColor == Color.WHITE){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl()) {
                    toolbar.setNavigationIcon(R.drawable.arrow_right_light);
                } else {
                    toolbar.setNavigationIcon(R.drawable.arrow_left_light);
                }
            } else {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl()) {
                    toolbar.setNavigationIcon(R.drawable.arrow_right_dark);
                } else {
                    toolbar.setNavigationIcon(R.drawable.arrow_left_dark);
                }
            }

            // The clear icon goes on the left for right-to-left layouts and on the right
            // otherwise, and the text colour follows the dark or light theme.
            ClearableEditText name = getView().findViewById(R.id.explore_channel_group_name);
            if (appContext.isRtl() == true) {
                name.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                name.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }
            if (appContext.themeManager.isDarkTheme()) {
                name.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
            } else {
                name.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
            }

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            FButton save = dialogView.findViewById(R.id.explore_channel_group_save);

            save.setButtonColor(appContext.themeManager.getAccentColor());

            save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The field is looked up again at click time and trimmed, so input of only
                    // spaces such as "   " becomes "" and fails the check below.
                    ClearableEditText name = getView().findViewById(R.id.explore_channel_group_name);
                    String groupName = name.getText().toString().trim();

                    // Validate
                    if (TextUtils.isEmpty(groupName)) {
                        name.setError(getString(R.string.required));
                        return;
                    }

                    new SaveGroupTask(groupName).execute();
                }
            });

            // get orientation
            orientation = getActivity().getResources().getConfiguration().orientation;

            // Initiate RecyclerView
            recyclerView = dialogView.findViewById(R.id.home_recycler);
            recyclerView.setHasFixedSize(true);

            // Click handlers are attached to the RecyclerView itself, so they work before any
            // adapter exists.
            setupListeners();
            recyclerView.setScrollViewCallbacks(this);
            recyclerView.setVerticalFadingEdgeEnabled(false);

            // set background
            if (appContext.themeManager.isDarkTheme()) {
                dialogView.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
            } else {
                dialogView.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.card_background_light));
            }

            // At this point adapter is still null, so the adapter and grid are created by
            // updateList when the task finishes, not in its onPreExecute.
            new LoadDataTask().execute();

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    /**
     * Only a real change of orientation rebuilds the grid; updateList(true) saves the scroll
     * position first so the rebuilt layout manager can restore it.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            ActivityHelper.onConfigurationChanged(getActivity());
            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation;
                updateList(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();

    }

    /**
     * Once the dialog is shown, its sheet is forced fully open, skips the collapsed state and
     * ignores dragging, so scrolling the grid never moves the sheet.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog bottomSheetDialog = super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                FrameLayout sheetView = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetView);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);

                behavior.setHideable(true);
                behavior.setDraggable(false);
            }
        });
        return bottomSheetDialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params from the XML are not applied to a
        // container.
        View view = inflater.inflate(R.layout.explore_channel_group_list, null);

        // The thin bar at the top of the layout takes the theme's header colour.
        view.findViewById(R.id.group_bar_tag).setBackgroundColor(appContext.themeManager.getHeaderColor());

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Shared application flag, cleared here and set again in onResume.
        appContext.isForeground = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
        appContext.isForeground = true;
        // check if orientation changed
        if (orientation != getActivity().getResources().getConfiguration().orientation) {
            updateList(false);
            orientation = getActivity().getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The layout manager's state is saved under LIST_STATE_KEY, the same key
        // onViewStateRestored reads back.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // save RecyclerView state
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("LIST_STATE_KEY", listState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The restored state is only kept here; setupGridLayout applies it the next time it
        // creates a layout manager.
        if (savedInstanceState != null) {
            // Retrieve list state
            listState = savedInstanceState.getParcelable("LIST_STATE_KEY");

        }
    }

    /**
     * Removes index 0 until the count reaches zero, because each removal shifts the remaining
     * decorations down.
     */
    public final void clearItemDecorations() {
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
    }

    /**
     * Converts the display width to dp to choose the column count. For example, 1080 px at density
     * 3.0 is 360 dp, so phone and 3 columns; 1600 px at density 2.0 is 800 dp, so tablet and 4
     * columns; 1920 px at density 2.0 is 960 dp, so 6 columns.
     */
    public final void setupGridLayout() {
        final Display display = getActivity().getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        isTablet = (dpWidth >= 600);
        int columns = 3;
        if (dpWidth >= 900)
            columns = 6;
        else if (dpWidth >= 600)
            columns = 4;

        // Below 600 dp the column count is already 3, so both branches give the same span count
        // there.
        GridLayoutManager glm = new GridLayoutManager(appContext, isTablet ? columns : 3);
        final int largeSpan = columns;
        // Items of kind _HEADER, _GROUP or _SEARCH fill a whole row; every other item takes one
        // cell. A null list, an out-of-range position or a null kind also get one cell, so a
        // lookup during a list swap cannot fail.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items == null || position < 0 || position >= items.size())
                    return 1;
                ExploreItem item = items.get(position);
                if (item.kind == null)
                    return 1;
                if (item.kind.equals("_HEADER")
                        || item.kind.equals("_GROUP")
                        || item.kind.equals("_SEARCH"))
                    return isTablet ? largeSpan : 3;
                return 1;
            }
        });

        // Restore the scroll position
        if (listState != null) {
            glm.onRestoreInstanceState(listState);
        }
        recyclerView.setLayoutManager(glm);
        // Old decorations are dropped here because updateList adds a fresh spacing decoration
        // after each rebuild; without this, spacing would stack up on every rebuild.
        clearItemDecorations();
    }

    public final void setupListeners() {
        // A short tap toggles the item through onItemClick.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            onItemClick(position);
        });

        // Returning true consumes the long press, so it is not also handled as a click.
        ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener((recyclerView, position, v) -> {
            onItemLongClick(position);
            return true;
        });
    }

    /**
     * Builds its own items list in the background and only hands it to the fragment in
     * onPostExecute, so the adapter and span lookup never see a half-built list.
     */
    public class LoadDataTask extends BackgroundTask<Void, Void, Void> {
        public List<ExploreItem> items;

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // On a repeated load, reattaches an adapter that already exists but is not attached,
            // and builds the grid if it has none.
            if (recyclerView.getAdapter() == null && adapter != null) {
                recyclerView.setAdapter(adapter);
                if (recyclerView.getLayoutManager() == null) {
                    setupGridLayout();
                }
            }

        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                List<com.wellaren.data.Module> _modules = appContext.database.getModules();

                // Finds the group being edited; when moduleId is null no module id equals it, so
                // no group is selected here.
                for (com.wellaren.data.Module m : _modules) {
                    if (m.getModuleId().equals(moduleId)) {
                        module = m;
                        break;
                    }
                }

                List<Feed> feeds = appContext.database.getFeeds();
                if (feedsByModuleId == null)
                    feedsByModuleId = new Hashtable<Long, Feed>();
                else
                    feedsByModuleId.clear();
                if (feeds != null) {
                    for (Feed f : feeds) {
                        feedsByModuleId.put(f.getModuleId(), f);
                    }
                }

                Hashtable<String, com.wellaren.data.Module> moduleTable = new Hashtable<String, com.wellaren.data.Module>();
                for (com.wellaren.data.Module m : _modules) {
                    moduleTable.put(m.getGuid(), m);
                }

                List<com.wellaren.data.Module> otherModules = new ArrayList<com.wellaren.data.Module>();
                List<com.wellaren.data.Module> feedModules = new ArrayList<com.wellaren.data.Module>();
                List<com.wellaren.data.Module> front = new ArrayList<com.wellaren.data.Module>();
                List<com.wellaren.data.Module> added = new ArrayList<com.wellaren.data.Module>();

                // Splits modules into Feed-type ones, which are placed later, and all others,
                // which keep their database order.
                for (com.wellaren.data.Module m : _modules) {
                    if (m.getType().equals("Feed")) {
                        feedModules.add(m);
                    } else {
                        otherModules.add(m);
                    }
                }

                modules = new ArrayList<com.wellaren.data.Module>();
                // we add all modules except feedPlaceHolder. feedPlaceholder should be replace with existing feed elements
                for (com.wellaren.data.Module m : otherModules) {
                    if (m.getType().equals("Placeholder")) {
                        if (appContext.metadata.MetadataSetting.ExploreFeedModuleGuid != null
                                && m.getGuid().equals(appContext.metadata.MetadataSetting.ExploreFeedModuleGuid)) {
                            for (com.wellaren.data.Module subModule : feedModules) {
                                subModule.setGroupName(m.getGroupName());
                                modules.add(subModule);
                            }
                            feedModules.clear();
                        }
                    } else if (!m.getIsCreatedByUser()) {
                        modules.add(m);
                    }
                }

                // add remain in front
                if (feedModules.size() > 0) {
                    modules.addAll(0, feedModules);
                    feedModules.clear();
                }

                // Stable split: sticky modules and modules not yet added come first, added ones
                // after, each keeping its order. For example, [A added, B sticky, C not added]
                // becomes [B, C, A].
                for (com.wellaren.data.Module module : modules) {
                    if (module.getIsStickyOnTop()) {
                        front.add(module);
                    } else if (!module.getIsAdded()) {
                        front.add(module);
                    } else {
                        added.add(module);
                    }
                }
                // add remain
                modules.clear();
                modules.addAll(front);
                modules.addAll(added);

                items = new ArrayList<ExploreItem>();

                // Only Feed-type modules become grid items; the other modules stay only in the
                // modules list.
                if (modules != null && modules.size() > 0) {
                    for (int i = 0; i < modules.size(); i++) {
                        com.wellaren.data.Module m = modules.get(i);
                        //we just need to show the feeds.
                        if (m.getType().equals("Feed")) {
                            // fill in a default icon when none is set
                            if (m.getIcon() == null) {
                                if (m.getType().equals("Feed"))
                                    m.setIcon("feed.webp");
                                else if (m.getType().equals("Downloads"))
                                    m.setIcon("download.webp");
                                else if (m.getType().equals("Sync"))
                                    m.setIcon("sync_now.webp");
                                else if (m.getType().equals("Themes"))
                                    m.setIcon("switch_theme.webp");
                                else if (m.getType().equals("Settings"))
                                    m.setIcon("settings.webp");
                                else if (m.getType().equals("Explore"))
                                    m.setIcon("explore.webp");
                                else if (m.getType().equals("Media"))
                                    m.setIcon("media_player.webp");
                                else
                                    m.setIcon("feed.webp");
                            } else {
                                // PNG icon names are mapped to WebP, for example news.png becomes
                                // news.webp; replace changes every ".png" in the string.
                                if (m.getIcon().endsWith(".png")) {
                                    m.setIcon(m.getIcon().replace(".png", ".webp"));
                                }
                            }

                            Feed feed = feedsByModuleId.get(m.getModuleId());

                            // Image candidates are gathered in order: the metadata launcher icon,
                            // the feed's image link, then its favicon. Only values starting with
                            // http are taken, and a feed URL equal to the module's icon is
                            // skipped.
                            List<String> imageUrls = new ArrayList<String>();

                            MetadataModule md = appContext.metadataManager.getModuleByGuid(m.getGuid());
                            if (md != null && md.LauncherIcon != null
                                    && md.LauncherIcon.startsWith("http")) {
                                imageUrls.add(md.LauncherIcon);
                            }

                            if (feed != null) {
                                if (feed.getImageLink() != null && feed.getImageLink().startsWith("http")
                                        && (m.getIcon() == null || !m.getIcon().equals(feed.getImageLink()))) {
                                    imageUrls.add(feed.getImageLink());
                                }

                                String favIconUrl = feed.getFavIconUrl();
                                if (favIconUrl != null && favIconUrl.startsWith("http")) {
                                    if (m.getIcon() == null
                                            || !m.getIcon().equals(favIconUrl)) {
                                        imageUrls.add(favIconUrl);
                                    }
                                }
                            }

                            // Every item starts unticked; ticks from the edited group are applied
                            // in onPostExecute.
                            ExploreItem exploreItem = new ExploreItem(ModuleNameFormatter.format(appContext, m.getName()), m.getStatusLabel(), m.getType(), m.getModuleId(), m.getIcon(), m.getGuid(), imageUrls, false);
                            items.add(exploreItem);
                        }
                    }
                }

                // A trailing full-width header item with no module id, which taps and the save
                // step both ignore.
                items.add(new ExploreItem("", null, "_HEADER", null, null, "_HEADER", null, false));

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {

                // In edit mode the name field is prefilled and each id in the group's JSON ticks
                // the first item with that id. For example, moduleIds [5, 9] tick the items for
                // modules 5 and 9; null ids and ids with no item are skipped.
                if (module != null) {
                    ClearableEditText name = getView().findViewById(R.id.explore_channel_group_name);
                    name.setText(module.getName());

                    ExploreGroupData data = new Gson().fromJson(module.getJsonData(), ExploreGroupData.class);
                    if (data != null) {
                        for (Long mid : data.moduleIds) {
                            if (mid != null) {
                                for (ExploreItem e : items) {
                                    if (e.moduleId != null && e.moduleId.equals(mid)) {
                                        e.checked = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // The finished list replaces the fragment's list before the adapter is created and
                // fed.
                ExploreChannelGroupFragment.this.items = items;

                // On the first load this creates the layout manager, spacing and adapter; setItems
                // then fills the adapter.
                updateList(false);
                if (adapter != null) {
                    adapter.setItems(items);
                }

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

        }

    }

    public final void updateList(boolean orientationChanged) {

        // Returns when the fragment is no longer attached to an activity.
        if (getActivity() == null)
            return;

        // The scroll state is captured before setupGridLayout replaces the layout manager, so the
        // new one can restore it.
        if (orientationChanged) {
            // Save State
            if (recyclerView.getLayoutManager() != null)
                listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }

        if (recyclerView.getLayoutManager() == null || orientationChanged) {
            setupGridLayout();

            // 3dp between cells and no outer margin; added after setupGridLayout has cleared the
            // old decorations.
            int spread = DisplayUtils.dpToPx(appContext, 3.0F);
            int outer = DisplayUtils.dpToPx(appContext, 0.0F);
            recyclerView.addItemDecoration(new GridSpacingDecoration(spread, outer, outer));
        }

        if (adapter == null || recyclerView.getAdapter() == null) {
            if (adapter == null) {
                // Icon shape setting 1 selects the circular item layout; any other value selects
                // the square one.
                adapter = new ExploreChannelGroupAdapter(appContext, this, new ArrayList<ExploreItem>(), appContext.settings.getIconShape() == 1 ? R.layout.explore_home_list_item_circle : R.layout.explore_home_list_item_square);
            }

            if (recyclerView.getAdapter() == null && adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        }

    }

    /**
     * Only items with a module id toggle, so tapping the trailing header does nothing; updateItem
     * redraws the changed item.
     */
    public final void onItemClick(int position) {
        ExploreItem item = adapter.getItem(position);

        if (item.moduleId != null) {
            item.checked = !item.checked;
            adapter.updateItem(item);
        }

    }

    public final void onItemLongClick(int position) {

    }

    /**
     * One grid cell: kind holds the module type or the _HEADER marker, and checked is the
     * selection state that SaveGroupTask reads.
     */
    public class ExploreItem {
        public String title;
        public String kind;
        public Long moduleId;
        public String guid;
        public boolean checked;
        public String icon;
        public List<String> imageUrls;
        public String statusLabel;

        public ExploreItem(String title, String statusLabel, String kind, Long moduleId, String icon, String guid, List<String> imageUrls, boolean checked) {
            this.title = title;
            this.statusLabel = statusLabel;
            this.icon = icon;
            this.imageUrls = imageUrls;
            this.kind = kind;
            this.moduleId = moduleId;
            this.guid = guid;
            this.checked = checked;
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {
    }

    /**
     * When a touch on the list ends, the soft keyboard is hidden from whichever view has focus,
     * such as the name field.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Notified after a save finishes, once the sheet has dismissed itself.
     */
    public static interface DismissListener {
        public void dismiss();
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Must be set before the sheet's view is created, since LoadDataTask and SaveGroupTask both
     * read it.
     */
    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    // Saves the checked feeds as a group: updates the existing group or creates a new one
    public class SaveGroupTask extends BackgroundTask<Void, Void, Void> {
        /**
         * The trimmed, non-empty group name taken from the field when save was pressed.
         */
        public String name;
        public com.wellaren.data.Module module;

        public SaveGroupTask(String name) {
            this.name = name;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Collects the ids of ticked items in list order; the header item has no id and is
            // skipped.
            ExploreGroupData data = new ExploreGroupData();
            data.moduleIds = new ArrayList<>();

            for (ExploreItem item : adapter.getItems()) {
                if (item.checked && item.moduleId != null) {
                    data.moduleIds.add(item.moduleId);
                }
            }

            // An existing group is updated by id with its new name and JSON member list.
            if (moduleId != null) {
                // Update
                appContext.database.saveGroup(moduleId.longValue(), name, new Gson().toJson(data));
            } else {
                // Insert
                if (TextUtils.isEmpty(name))
                    return null;

                // A new group is inserted as a user-created FeedGroup whose guid is built from the
                // name, for example "Tech" gives "FeedGroup:Tech". Because it is user-created,
                // LoadDataTask leaves it out of the selectable list.
                module = new com.wellaren.data.Module();
                module.setType("FeedGroup");
                module.setName(name);
                module.setGroupName("CreatedByUser");
                module.setSortOrder(0);
                module.setGuid("FeedGroup:" + name);
                module.setIcon(null);
                module.setIsCheckable(true);
                module.setIsExplorable(true);
                module.setIsAdded(true);
                module.setIsTab(true);
                module.setIsCreatedByUser(true);
                module.setJsonData(new Gson().toJson(data));
                appContext.database.insertModule(module);
            }

            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        /**
         * Runs after the database write, closes the sheet and then tells the listener, if any,
         * that it is done.
         */
        @Override
        public void onPostExecute(Void result) {
            dismiss();
            if (dismissListener != null) {
                dismissListener.dismiss();
            }
        }
    }
}
