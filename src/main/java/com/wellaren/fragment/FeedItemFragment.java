/*
 * Shows the items of one module as a list or grid and lets the user change its layout. onCreate
 * reads the arguments; onViewCreated either hands the page to a child DownloadExoFragment or sets
 * up the adapter and starts LoadItemsTask, which loads the module and its items off the main
 * thread and then applies the module's layout, title and options menu. One layout string is shared
 * by applyLayout, columnsFor and ItemAdapter: it picks both the column count and the row view
 * type. The switch-layout sheet reports back through onLayoutChanged and onSaved.
 */
package com.wellaren.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.las.ratitas.fans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Feed;
import com.wellaren.data.FeedItem;
import com.wellaren.data.FeedUpdater;
import com.wellaren.data.Module;
import com.wellaren.fragment.adapter.ItemListAdapter;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.common.core.ModuleNameFormatter;
import app.common.data.ExploreGroupData;
import app.common.task.BackgroundTask;
import app.common.util.ErrorLogger;

/**
 * Feed items of a module, newest first, by "DisplayType": Feed (the module's feeds), FeedQuery
 * (every feed), FeedGroup (the feeds of the modules in the group's ExploreGroupData), Preview (the
 * items of "PreviewLink", fetched and parsed but not stored) and Download (DownloadExoFragment as
 * its child). The options menu syncs and opens the layout sheet; the layout sets the columns and
 * the rows' look.
 */
public class FeedItemFragment extends MenuDelegatorFragment implements FeedItemSwitchLayoutFragment.SwitchLayoutListener {
    /**
     * At most this many items are loaded from the database, always from offset 0; Preview lists
     * are not cut to it.
     */
    public static final int PAGE_SIZE = 100;
    /**
     * The filter every database load here uses, leaving out items flagged as deleted.
     */
    public static final String ITEM_WHERE = "IsDeleted = 0";

    public ApplicationContext appContext;
    public String displayType;
    public Long moduleId;
    public boolean hideTabStrip;
    public String previewTitle;
    public String previewLink;
    public Module module;
    /**
     * The layout last applied; it outlives the view, so a recreated view starts from it instead of
     * the default.
     */
    public String layout;
    public ObservableRecyclerView recyclerView;
    public TextView emptyView;
    public ItemAdapter adapter = new ItemAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        // Missing arguments act like an empty Bundle: DisplayType Feed, no module, the tab strip
        // shown and no preview.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        displayType = args.getString("DisplayType", "Feed");
        // getLong gives 0 for a missing key, so presence is checked first to keep "no module"
        // (null) apart from id 0.
        moduleId = args.containsKey("ModuleId") ? args.getLong("ModuleId") : null;
        hideTabStrip = args.getBoolean("HideTabStrip", false);
        previewTitle = args.getString("PreviewTitle");
        previewLink = args.getString("PreviewLink");
        setHasOptionsMenu(!isDownload());
    }

    public final boolean isDownload() {
        return "Download".equals(displayType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feeditem_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.feeditem_recycler);
        emptyView = view.findViewById(R.id.feeditem_empty);
        TextView titleView = view.findViewById(R.id.feeditem_preview_title);
        if ("Preview".equals(displayType)) {
            titleView.setText(previewTitle);
            titleView.setVisibility(View.VISIBLE);
        }
        if (isDownload()) {
            recyclerView.setVisibility(View.GONE);
            // After recreation the child manager restores the earlier DownloadExoFragment, so one
            // is added only when none is found by tag; the early return skips the adapter and the
            // item load.
            if (getChildFragmentManager().findFragmentByTag("DownloadExoFragment") == null) {
                Fragment fragment = new DownloadExoFragment();
                Bundle args = new Bundle();
                args.putLong("ModuleId", moduleId == null ? 0 : moduleId);
                fragment.setArguments(args);
                getChildFragmentManager().beginTransaction().replace(R.id.feeditem_child_frame, fragment, "DownloadExoFragment").commit();
            }
            return;
        }
        if (getActivity() instanceof MainActivity) {
            recyclerView.setScrollViewCallbacks((MainActivity) getActivity());
        }
        recyclerView.setAdapter(adapter);
        // Uses the last applied layout when the view is recreated, else the default; LoadItemsTask
        // replaces it with the module's own once the module is loaded.
        applyLayout(layout != null ? layout : appContext.settings.getDefaultLayout());
        new LoadItemsTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume so the title bar shows this page's name whenever it comes back
        // to the front.
        showTitle();
    }

    /** Shown as a screen of its own (not a home tab): no tab strip, and its name in the title bar. */
    public final void showTitle() {
        if (hideTabStrip && getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setTabsVisibility(View.GONE, View.GONE);
            // Preview pages show previewTitle; others the formatted module name, or an empty title
            // while the module is not loaded yet.
            mainActivity.titleView.setText("Preview".equals(displayType) ? previewTitle : module != null ? ModuleNameFormatter.format(appContext, module.getName()) : "");
        }
    }

    /** The module's own layout, else the default. */
    public final String storedLayout() {
        if (module != null && !TextUtils.isEmpty(module.getLayout())) {
            return module.getLayout();
        }
        return appContext.settings.getDefaultLayout();
    }

    /**
     * Column count for a layout name: GRID_COMPACT gives 4; TILE, GRID or any name ending in _X3
     * gives 3; a name ending in _X2 gives 2; null and every other name, LIST for one, give 1.
     */
    public static int columnsFor(String layout) {
        if (layout == null) {
            return 1;
        }
        if (layout.equals("GRID_COMPACT")) {
            return 4;
        }
        if (layout.endsWith("_X3") || layout.equals("TILE") || layout.equals("GRID")) {
            return 3;
        }
        if (layout.endsWith("_X2")) {
            return 2;
        }
        return 1;
    }

    /**
     * Records the layout even with no view yet, so onViewCreated can apply it later; with a view
     * it also sets the adapter's row type and swaps the layout manager, where one column means a
     * linear list.
     */
    public final void applyLayout(String layout) {
        this.layout = layout;
        if (recyclerView == null) {
            return;
        }
        adapter.layout = layout;
        int columns = columnsFor(layout);
        if (columns == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
        }
    }

    @Override
    public void onLayoutChanged(String layoutType) {
        if (module != null) {
            // The module copy in memory is changed so that storedLayout, read after each load,
            // returns this layout.
            module.setLayout(layoutType);
        }
        applyLayout(layoutType);
    }

    @Override
    public void onSaved() {
        if (module != null) {
            // Clearing the module's layout makes storedLayout fall back to the default, the same
            // layout applied right after.
            module.setLayout(null);
        }
        applyLayout(appContext.settings.getDefaultLayout());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.feeditem_option_menu, menu);
        // Inside the home tabs HomeTabFragment's menu already has "sync now" (its items are added
        // after this one's, so the menu cannot be asked yet).
        if (!(getParentFragment() instanceof HomeTabFragment)) {
            inflater.inflate(R.menu.home_tab_option_menu, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem switchLayout = menu.findItem(R.id.menu_switch_layout);
        if (switchLayout != null) {
            // The layout sheet needs a module, so the item stays hidden until LoadItemsTask has
            // set it and invalidated the menu.
            switchLayout.setVisible(module != null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_sync_now) {
            // the shown pages reload when the update has added items (MainActivity.updateCounters)
            appContext.feedUpdater.update(null, true);
            return true;
        }
        if (item.getItemId() == R.id.menu_switch_layout && module != null) {
            // The sheet gets the module and this fragment as listener, so its choices come back
            // through onLayoutChanged or onSaved.
            FeedItemSwitchLayoutFragment fragment = FeedItemSwitchLayoutFragment.newInstance();
            fragment.module = module;
            fragment.moduleId = moduleId;
            fragment.listener = this;
            fragment.show(getChildFragmentManager(), "FeedItemSwitchLayoutFragment");
            return true;
        }
        return false;
    }

    public final List<FeedItem> loadItems() throws Exception {
        if ("Preview".equals(displayType)) {
            // Preview items come straight from the network and are parsed, not read from the
            // database; a null or malformed previewLink throws here, and LoadItemsTask then shows
            // an empty list.
            HttpURLConnection connection = (HttpURLConnection) new URL(previewLink).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return FeedUpdater.parse(in);
            } finally {
                // Runs after the stream has been closed, whether parsing succeeded or threw.
                connection.disconnect();
            }
        }
        return moduleItems(appContext, displayType, module, ITEM_WHERE, PAGE_SIZE);
    }

    /**
     * The items of a module that match where, newest first: a Feed module's feeds, a FeedGroup's
     * modules from its ExploreGroupData, every feed for a FeedQuery.
     */
    public static List<FeedItem> moduleItems(ApplicationContext appContext, String type, Module module, String where, int limit) {
        // FeedQuery ignores the module and reads the items of every feed.
        if ("FeedQuery".equals(type)) {
            return appContext.database.getFeedItems(where, limit, 0, false);
        }
        List<Long> moduleIds = null;
        if (module != null && "FeedGroup".equals(type)) {
            // The group's JSON data lists its member module ids; a group without JSON, or whose
            // JSON parses to null, leaves moduleIds null.
            ExploreGroupData data = module.getJsonData() == null ? null : new Gson().fromJson(module.getJsonData(), ExploreGroupData.class);
            moduleIds = data == null ? null : data.moduleIds;
        } else if (module != null) {
            // Any other type with a module, Feed included, reads that module's own items; with no
            // module moduleIds stays null.
            moduleIds = Collections.singletonList(module.getModuleId());
        }
        return appContext.database.getFeedItemsByModules(where, moduleIds, limit, 0, false);
    }

    public class LoadItemsTask extends BackgroundTask<Void, Void, List<FeedItem>> {
        @Override
        public List<FeedItem> doInBackground(Void... voids) {
            try {
                if (moduleId != null) {
                    // Loaded here, off the main thread, so storedLayout and the menu can use it in
                    // onPostExecute.
                    module = appContext.database.getModule(moduleId);
                }
                return loadItems();
            } catch (Exception ex) {
                // Any failure, database or network alike, is logged and shown as an empty page
                // instead of ending the task with an exception.
                ErrorLogger.log(ex);
                return new ArrayList<FeedItem>();
            }
        }

        @Override
        public void onPostExecute(List<FeedItem> items) {
            // The fragment may have been detached or its view destroyed while loading; then
            // nothing is touched.
            if (!isAdded() || recyclerView == null) {
                return;
            }
            // Now that the module is known, its own layout replaces the one set in onViewCreated.
            applyLayout(storedLayout());
            // If not resumed yet, onResume will call showTitle; if already resumed, it ran before
            // the module was loaded and is repeated to show the name.
            if (isResumed()) {
                showTitle();
            }
            adapter.setItems(items);
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            if (getActivity() != null) {
                // Makes onPrepareOptionsMenu run again, now able to show the switch-layout item.
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

    /**
     * Binds feed items into rows whose inflated layout follows the layout field; the view type
     * carries the row layout resource itself.
     */
    public static class ItemAdapter extends ItemListAdapter<FeedItem, ItemAdapter.ViewHolder> {
        /** The layout (a FeedItemSwitchLayoutFragment name) the rows take. */
        public String layout;

        public ItemAdapter() {
            super(new ArrayList<FeedItem>());
        }

        /**
         * Plain rows for LIST, cards for CARD_*, the image above the title for CARD_MAGAZINE*, image
         * cells for TILE and GRID*.
         */
        private static int rowLayout(String layout) {
            // Order matters: CARD_MAGAZINE names also start with CARD_, so they are tested first;
            // TILE and GRID names fall through to the cell row.
            if (layout == null || layout.equals("LIST")) {
                return R.layout.feeditem_list_item;
            }
            if (layout.startsWith("CARD_MAGAZINE")) {
                return R.layout.feeditem_magazine_item;
            }
            return layout.startsWith("CARD_") ? R.layout.feeditem_card_item : R.layout.feeditem_cell_item;
        }

        /** A flat card's type is its row layout negated, so flat and raised cards get rows of their own. */
        @Override
        public int getItemViewType(int position) {
            // Android resource ids are positive, so the sign alone marks the flat variant and
            // Math.abs in onCreateViewHolder recovers the layout.
            return layout != null && layout.contains("FLAT") ? -rowLayout(layout) : rowLayout(layout);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(Math.abs(viewType), parent, false);
            // Negative types drop the card shadow; such a layout must have a CardView root, or
            // this cast fails.
            if (viewType < 0) {
                ((CardView) v).setCardElevation(0);
            }
            return new ViewHolder(v);
        }

        /** An image enclosure, else the feed's image or icon; null leaves the placeholder. */
        private static String imageOf(FeedItem item) {
            if (item.getEnclosureType() != null && item.getEnclosureType().startsWith("image/")) {
                return item.getEnclosureLink();
            }
            Feed feed = item.getFeed();
            // With a feed, its image link wins over its favicon even when the favicon is set.
            return feed == null ? null : feed.getImageLink() != null ? feed.getImageLink() : feed.getFavIconUrl();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            FeedItem item = items.get(position);
            holder.title.setText(item.getTitle());
            // A null pubDate leaves the date blank; otherwise it is read as milliseconds since the
            // epoch and shown in the user's date format.
            holder.date.setText(item.getPubDate() == null ? "" : DateFormat.getDateFormat(holder.date.getContext()).format(new Date(item.getPubDate())));
            // Row layouts without an image view give a null image, so it is set only where one
            // exists.
            if (holder.image != null) {
                holder.image.setImageURI(imageOf(item));
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView title;
            public final TextView date;
            public final SimpleDraweeView image;

            public ViewHolder(View v) {
                super(v);
                // title and date must exist in every row layout, since onBindViewHolder uses them
                // unchecked; only image may be missing.
                title = v.findViewById(R.id.feeditem_title);
                date = v.findViewById(R.id.feeditem_date);
                image = v.findViewById(R.id.feeditem_image);
            }
        }
    }
}
