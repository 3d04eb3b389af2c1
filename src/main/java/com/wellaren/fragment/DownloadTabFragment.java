/*
 * Builds a two-page download screen: the first page lists feed items in "Download" mode for the
 * module id given in the arguments, and the second shows local downloads. onCreate keeps the host
 * MainActivity, the application context and that id. onActivityCreated hides the host's tabs and
 * styles the action bar. onViewCreated fills two parallel lists of titles and page kinds, which
 * the inner adapter reads by position, and binds the host's TabLayout to the pager. Page changes
 * and finished scroll gestures show or hide the toolbar and mini player together.
 */
package com.wellaren.fragment;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.view.observablescrollview.ObservableScrollViewCallbacks;
import com.wellaren.view.observablescrollview.ScrollState;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.las.ratitas.fans.R;

import app.common.util.ColorUtils;
import app.common.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class DownloadTabFragment extends Fragment implements ObservableScrollViewCallbacks, ExoMediaPlaylistFragment.OnEventListener {
    public MainActivity mainActivity;
    public ApplicationContext applicationContext;
    /**
     * Read from the "ModuleId" argument in onCreate and passed to the feed page when the adapter
     * creates it. Bundle.getLong yields 0 when the key is absent.
     */
    public Long moduleId;
    /**
     * Parallel to tabIds: tabTitles.get(i) labels the page whose kind is tabIds.get(i). getCount
     * uses only this list's size, so both lists must be filled together.
     */
    public List<String> tabTitles;
    public List<String> tabIds;
    public RtlViewPager viewPager;
    public ViewPagerAdapter pagerAdapter;
    public TabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both casts need the host to be a MainActivity and the application to be an
        // ApplicationContext; either would otherwise throw ClassCastException.
        applicationContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();

        moduleId = getArguments().getLong("ModuleId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.viewpager, null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on every resume, not only in onActivityCreated, so the host's tabs and extra
        // view stay hidden when this fragment returns to the foreground.
        setMenuVisibility(true);
        mainActivity.setExtraViewVisibility(View.GONE);
        mainActivity.setTabsVisibility(0, View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mainActivity.setTabsVisibility(0, View.GONE);
        mainActivity.setExtraViewVisibility(View.GONE);

        mainActivity.updateActionBar();

        final SpannableString s = new SpannableString(getResources().getString(R.string.download));
        // The theme stores the bar colour as a string; Color.parseColor turns it into an int, and
        // the title is tinted across its whole length with the colour that contrasts with it.
        s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setTitle(s);

        // White contrast text means a dark bar, so the light arrow drawables are used. Otherwise
        // the dark ones are used.
        if (ColorUtils.getContrastColor(applicationContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
            // Right-pointing arrows are used only for RTL layouts on API 17 and up; older devices
            // always get the left arrow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && applicationContext.isRtl()) {
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && applicationContext.isRtl()) {
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        try {
            Bundle args = getArguments();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        // Order sets page positions: index 0 is the feed page ("Exo") and index 1 is the local
        // page.
        tabTitles = new ArrayList<String>();
        tabIds = new ArrayList<String>();
        tabTitles.add(this.getString(R.string.podcasts));
        tabIds.add("Exo");
        tabTitles.add(this.getString(R.string.local));
        tabIds.add("Local");

        // Looked up in the activity's view tree, not this fragment's, because the tab strip
        // belongs to the host.
        tabLayout = this.getActivity().findViewById(R.id.home_tab_pager_tab);

        viewPager = view.findViewById(R.id.pager);
        // A limit of 5 is above the two pages, so neither page is destroyed while swiping.
        viewPager.setOffscreenPageLimit(5);
        // With this behaviour only the page on screen reaches RESUMED; the other page stops at
        // STARTED.
        pagerAdapter = new ViewPagerAdapter(this.getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        viewPager.setPageTransformer(true, new DepthPageTransformer());

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int page) {
                // Guards against the callback arriving after the fragment has been detached or
                // while it sits in a different activity.
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    // Each page switch brings back the toolbar and mini player that a scroll-up
                    // may have hidden, and rebuilds the options menu for the new page.
                    activity.showToolbar(null);
                    applicationContext.miniPlayer.show();
                    activity.supportInvalidateOptionsMenu();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 4dp converted to pixels for the current screen density, e.g. 8px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // Creates one tab per adapter page, labelled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public Fragment getItem(int position) {

            // Only "Local" is matched, so every other id, here "Exo", falls through to the feed
            // page.
            if (tabIds.get(position).equals("Local")) {
                DownloadLocalFragment downloadLocalFragment = new DownloadLocalFragment();
                downloadLocalFragment.setRetainInstance(true);
                return downloadLocalFragment;
            }

            Fragment feedItemFragment = new FeedItemFragment();

            Bundle args = new Bundle();
            args.putString("DisplayType", "Download");
            args.putLong("ModuleId", moduleId);
            args.putBoolean("HideTabStrip", false);
            feedItemFragment.setArguments(args);
            // Retained so the feed page keeps its instance across configuration changes.
            feedItemFragment.setRetainInstance(true);
            return feedItemFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // UP hides the toolbar and mini player and DOWN shows them. Any other state leaves both as
        // they are.
        if (scrollState == ScrollState.UP) {
            mainActivity.hideToolbar(null);
            applicationContext.miniPlayer.hide();
        } else if (scrollState == ScrollState.DOWN) {
            mainActivity.showToolbar(null);
            applicationContext.miniPlayer.show();
        }
    }

}
