/*
 * Shows the ExoPlayer downloads known to the app's download tracker as a grid and titles the
 * action bar with the name of the module whose id arrives in the arguments. onCreate caches the
 * application context and MainActivity, which most later steps use. onViewCreated reads the id and
 * starts LoadDownloadsTask; its background step fills mModule and download, and its main-thread
 * step sets the title and calls updateLayout, which builds the grid and the adapter. An
 * orientation change rebuilds the layout manager and keeps the scroll position. Scrolling shows or
 * hides the toolbar and mini player, and a search action sits in the options menu.
 */
package com.wellaren.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.exoplayer.ExoDownLoadManger;
import com.wellaren.fragment.adapter.ExoDownloadAdapter;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;
import com.wellaren.view.observablescrollview.ObservableScrollViewCallbacks;
import com.wellaren.view.observablescrollview.ScrollState;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.appbar.AppBarLayout;
import com.las.ratitas.fans.R;

import app.common.ui.ActivityHelper;
import core.common.navigation.BackPressHandler;
import app.common.task.BackgroundTask;
import core.common.support.MenuTintHelper;
import app.common.core.ModuleNameFormatter;
import app.common.util.ColorUtils;
import app.common.util.DisplayUtils;
import app.common.util.ErrorLogger;
import app.common.widget.ItemClickSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DownloadExoFragment extends Fragment
        implements ObservableScrollViewCallbacks, BackPressHandler,
        SwipeRefreshLayout.OnRefreshListener,
        SearchView.OnQueryTextListener, SearchView.OnCloseListener,
        SearchView.OnSuggestionListener{

    public ApplicationContext applicationContext;
    public MainActivity mainActivity;
    /**
     * Kept across recreation through onSaveInstanceState and restored in onActivityCreated.
     * Nothing shown here reads either flag otherwise.
     */
    public boolean pauseOnScroll = false;
    public boolean pauseOnFling = true;
    public com.wellaren.data.Module mModule;
    /**
     * Read from the "ModuleId" argument in onViewCreated before the load starts.
     */
    public long mModuleId;
    /**
     * Set by setupLayoutManager when the screen is at least 600 dp wide. It picks 6 grid columns
     * instead of 3.
     */
    public boolean isTablet;
    public ExoDownloadAdapter mAdapter;
    /**
     * Filled anew on the background thread by each run of LoadDownloadsTask.
     */
    public ArrayList<Download> download;
    /**
     * Stays -1 until onActivityCreated records the current orientation. onConfigurationChanged
     * compares against it to decide on a rebuild.
     */
    public int orientation = -1;
    public SearchView searchView;
    public MenuItem searchMenuItem = null;

    public interface OnHeadlineSelectedListener {

    }

    public ObservableRecyclerView mRecyclerView;
    public MultiSwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Saved from the old layout manager by updateLayout before a rebuild, and restored into the
     * new one by setupLayoutManager. It is never cleared, so each later build restores the last
     * saved state.
     */
    public Parcelable layoutManagerState;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public final void setupItemClickListeners() {
        // setup click listeners
        ItemClickSupport.addTo(mRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                DownloadExoFragment.this.onItemClick(position);
            }
        });

        ItemClickSupport.addTo(mRecyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, int position, View v) {
                DownloadExoFragment.this.onItemLongClick(position);
                // Both handlers only forward the position to the empty methods below.
                return true;
            }
        });
    }

    public final void onItemClick(int position) {

    }

    public final void onItemLongClick(int position) {

    }

    public final void setupSearchView() {
        searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

        searchView.setIconifiedByDefault(true);
        searchView.setQueryHint(getString(R.string.search));
        SearchManager searchManager = (SearchManager) applicationContext.getSystemService(Context.SEARCH_SERVICE);

        if (searchManager != null) {
            // The searchable configuration comes from the activity's component, so search results
            // go to whatever the manifest declares for that activity.
            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
            searchView.setSearchableInfo(info);
        }

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnSuggestionListener(this);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The tab frame belongs to the activity. It is shown only when the page this fragment
            // is shown in (its FeedItemFragment) is a tab of HomeTabFragment or DownloadTabFragment.
            RelativeLayout topBar = getActivity().findViewById(R.id.home_tab_frame);
            // Looks two levels up: the parent fragment's own parent decides whether the activity's
            // tab frame is shown.
            Fragment host = getParentFragment() == null ? null : getParentFragment().getParentFragment();
            if (host instanceof HomeTabFragment || host instanceof DownloadTabFragment) {
                topBar.setVisibility(View.VISIBLE);
            } else {
                topBar.setVisibility(View.GONE);
            }

            final View view = getView();

            mRecyclerView = view.findViewById(R.id.recycler);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setScrollViewCallbacks(this);
            // Registers the item click handlers only after mRecyclerView is assigned, since
            // ItemClickSupport attaches to that view.
            setupItemClickListeners();

            mRecyclerView.setScrollViewCallbacks(this);
            mRecyclerView.setVerticalFadingEdgeEnabled(false);

            // SWIPE REFRESH
            mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
            int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
            int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
            int actionBarSize = getToolbarOffset();
            // Both the start and the end offset include the toolbar height, so the refresh spinner
            // appears below the toolbar rather than behind it.
            mSwipeRefreshLayout.setProgressViewOffset(false, progressBarStartMargin + actionBarSize, actionBarSize + progressBarEndMargin);
            mSwipeRefreshLayout.setSwipeableChildren(R.id.recycler);

            // An up arrow is set only when there is something on the back stack to return to. A
            // white contrast colour means the bar is dark, so the light arrow is used. On API 17
            // and above with an RTL layout, the right-pointing arrow is used instead.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                if (ColorUtils.getContrastColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && applicationContext.isRtl()) {
                        supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
                    } else {
                        supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && applicationContext.isRtl()) {
                        supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
                    } else {
                        supportActionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
                    }
                }
            }

            // Defaults match the field initialisers, so a bundle without these keys leaves the
            // flags unchanged.
            if (savedInstanceState != null && savedInstanceState.containsKey("STATE_PAUSE_ON_SCROLL")) {
                this.pauseOnScroll = savedInstanceState.getBoolean("STATE_PAUSE_ON_SCROLL", false);
            }
            if (savedInstanceState != null && savedInstanceState.containsKey("STATE_PAUSE_ON_FLING")) {
                this.pauseOnFling = savedInstanceState.getBoolean("STATE_PAUSE_ON_FLING", true);
            }

            setupTitle();

            orientation = getActivity().getResources().getConfiguration().orientation;
        } catch (Exception ex) {
            // An exception at any step above is logged and skips the steps after it, including
            // recording the orientation.
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast is only a check: attaching to an activity that does not implement
            // OnHeadlineSelectedListener fails with a ClassCastException carrying the activity's
            // name.
            OnHeadlineSelectedListener mCallback = (OnHeadlineSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        try {
            ActivityHelper.onConfigurationChanged(getActivity());
            // Only a real orientation change rebuilds the grid, because the column count depends
            // on the screen width. For example, turning a phone may cross 600 dp and switch
            // between 3 and 6 columns.
            if (newConfig.orientation != orientation) {
                orientation = newConfig.orientation;
                updateLayout(true);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.exo_download_option_menu, menu);

        try
        {
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Assumes the inflated menu contains menu_search. If it does not, the exception is
            // logged and searchMenuItem stays null, which the search bar click in onResume relies
            // on.
            searchView = (SearchView) searchMenuItem.getActionView();
            setupSearchView();

            // Both branches set the same icon and differ only in tint: white on a dark action bar,
            // grey600 on a light one.
            if (ColorUtils.getContrastColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
                searchMenuItem.setIcon(R.drawable.magnify);
                MenuTintHelper.tint(applicationContext, searchMenuItem, R.color.white);
            } else {
                searchMenuItem .setIcon(R.drawable.magnify);
                MenuTintHelper.tint(applicationContext, searchMenuItem, R.color.grey600);
            }
        }
        catch (Exception ex)
        {
            ErrorLogger.log(ex);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        return inflater.inflate(R.layout.exo_download, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (mRecyclerView != null) {
                // Detaches the adapter so the RecyclerView no longer holds it after the fragment
                // is destroyed.
                mRecyclerView.setAdapter(null);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_search) {
            // The search item asks the activity to start its search. The method still returns
            // whatever the superclass reports.
            getActivity().onSearchRequested();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // This only clears the shared foreground flag; nothing shown here sets it back to true.
        applicationContext.isForeground = false;
    }

    @Override
    public void onRefresh() {

        // A refresh does not reload the downloads. It only stops the spinner after 1000 ms, posted
        // on the layout itself so it runs on the UI thread.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Stop animation
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 1000 /* 1 second delay */);

    }

    @Override
    public void onResume() {
        super.onResume();

        setMenuVisibility(true);
        ((AppBarLayout) getActivity().findViewById(R.id.appBarLayout)).setExpanded(true);
        // The app bar is expanded and the toolbar brought back on every resume, so a toolbar
        // hidden by scrolling on another screen reappears here.
        if (!mainActivity.isToolbarShown()) {
            mainActivity.showToolbar(null, false);
        }
        TextView searchBar = getActivity().findViewById(R.id.app_bar_search);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchMenuItem is assigned in onCreateOptionsMenu, so a tap on the search bar
                // only works once the options menu has been created.
                searchMenuItem.expandActionView();
            }
        });
        searchBar.setText(R.string.search);
        searchBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("STATE_PAUSE_ON_SCROLL", pauseOnScroll);
        outState.putBoolean("STATE_PAUSE_ON_FLING", pauseOnFling);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onScrollChanged(int firstVisibleItem, boolean firstTime, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // A scroll back toward the top (DOWN) shows the toolbar and a scroll on toward the end (UP)
        // hides it, as MainActivity does. Each side first checks the current state before calling
        // the activity and the controller.
        if (scrollState == ScrollState.DOWN) {
            if (!mainActivity.isToolbarShown()) {
                mainActivity.showToolbar(null);
                applicationContext.miniPlayer.show();
            }
        } else if (scrollState == ScrollState.UP) {
            if (mainActivity.isToolbarShown()) {
                mainActivity.hideToolbar(null);
                applicationContext.miniPlayer.hide();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Requires arguments to be set. Bundle.getLong returns 0 when the key is absent, and that
        // 0 would then be used as the module id.
        mModuleId = getArguments().getLong("ModuleId");
        // Each call creates a new task, so the load restarts whenever the view is recreated.
        new LoadDownloadsTask().execute();
    }

    public class LoadDownloadsTask extends BackgroundTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        public Void doInBackground(Void... params) {
            try {

                // The module and the download list are written from the background thread and read
                // later on the main thread in onPostExecute and updateLayout.
                mModule = applicationContext.database.getModule(mModuleId);
                HashMap<Uri, Download> downloads = ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownloads();
                // A new list replaces the old one on each run. Its order follows the HashMap
                // iteration order of the tracker's map, which is unspecified, not the download
                // order.
                download = new ArrayList<>();
                Iterator<Map.Entry<Uri, Download>> iterator = downloads.entrySet().iterator();
                while (iterator.hasNext()){
                    Map.Entry<Uri, Download> next = iterator.next();
                    download.add(next.getValue());

                }

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // If the module lookup or the tracker failed (the error is logged above), there is
            // nothing to title or list.
            if (mModule == null || download == null) {
                return;
            }
            ActionBar actionBar = mainActivity.getSupportActionBar();
           final SpannableString s =
                    new SpannableString(ModuleNameFormatter.format(applicationContext, mModule.getName()));
            // The title colour contrasts with the theme's action bar background, which is parsed
            // as a colour string here.
            s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            actionBar.setTitle(s);
            // Passing false builds the layout manager only if none exists yet, then creates or
            // refreshes the adapter.
            updateLayout(false);

        }
    }

    public final void setupTitle()
    {

    }

    public final void removeItemDecorations()
    {
        // Remove all item decorators
        while (mRecyclerView.getItemDecorationCount() > 0) {
            // Always removes index 0 until the count reaches zero, so decorations are removed
            // whichever order they were added in.
            mRecyclerView.removeItemDecorationAt(0);
        }
    }

    public final void setupLayoutManager()
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        // Converts pixels to dp. For example, 1080 px at density 2.625 is about 411 dp, giving a
        // phone with 3 columns; 1600 px at density 2 is 800 dp, giving a tablet with 6 columns.
        float dpWidth  = outMetrics.widthPixels / density;

        if (dpWidth >= 600)
        {
            this.isTablet = true;
        }
        else
        {
            this.isTablet = false;
        }

        int columnCount = isTablet ? 6 : 3;

        GridLayoutManager layoutManager = new GridLayoutManager(applicationContext, columnCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A null entry takes the whole row
                return (download == null ||
                        position < 0 ||
                        position >= download.size() ||
                        download.get(position) != null)
                        ? 1
                        : (isTablet ? 6 : 3);
            }
        });

        if (layoutManagerState != null)
        {
            // Restoring before the manager is attached lets the RecyclerView reopen at the saved
            // scroll position after a rebuild.
            layoutManager.onRestoreInstanceState(layoutManagerState);
        }

        mRecyclerView.setLayoutManager(layoutManager);

        //--------
        // Remove all item decorators
        removeItemDecorations();
    }

    public int getToolbarOffset()
    {
        TypedValue tv = new TypedValue();
        int actionBarSize = 0;

        int[] attrs = {R.attr.actionBarSize};
        int indexOfActionBarSize = 0;
        // Reads actionBarSize from the activity's styled attributes. The result is -1 if the
        // attribute cannot be resolved.
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, attrs);
        actionBarSize = a.getDimensionPixelSize(indexOfActionBarSize, -1);
        a.recycle();

        if (getParentFragment() != null && getParentFragment() instanceof HomeTabFragment) {
            // Inside HomeTabFragment, 50 dp is added for the tab strip. For example, a 56 dp bar
            // at density 2 gives 112 px, plus 100 px, for an offset of 212 px.
            actionBarSize = actionBarSize + DisplayUtils.dpToPx(getContext(), 50.0F);
        }

        return  actionBarSize;
    }

    public final void updateLayout(boolean rebuildLayoutManager){
        if (getActivity() == null)
        {
            // Returns early once the fragment is detached, because the layout manager setup needs
            // the activity's window manager.
            return;
        }

        if (rebuildLayoutManager && mRecyclerView.getLayoutManager() != null)
        {
            // The state is saved only when rebuilding, and before setupLayoutManager replaces the
            // manager.
            layoutManagerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }

        if ( mRecyclerView.getLayoutManager() == null || rebuildLayoutManager)
        {
            setupLayoutManager();
        }

        if (mAdapter != null) {
            // An existing adapter gets a fresh copy of the list, so later changes to download do
            // not reach the adapter until the next call.
            mAdapter.setItems(new ArrayList<>(download));
        }
        if (mAdapter == null || mRecyclerView.getAdapter() == null) {
            if (mAdapter == null) {
                // The adapter gets a copy of the list; a later load hands it the new one above.
                // If LoadDownloadsTask ran into an exception before creating the list,
                // download is still null here and the copy throws.
                mAdapter = new ExoDownloadAdapter(applicationContext, new ArrayList<>(download), R.layout.media_grid_item2, (getParentFragment() != null && getParentFragment() instanceof HomeTabFragment));
            }
            if (mRecyclerView.getAdapter() == null) {
                // The adapter is attached only once. Later calls update it through setItems
                // instead of reattaching it.
                mRecyclerView.setAdapter(mAdapter);
            }
        }
    }
}
