/*
 * Builds the Explore screen as a two-page pager, a channel list and a channel-tab page, driven by
 * the activity's shared tab strip. onCreate caches the hosting MainActivity and the application
 * context. onViewCreated fills the parallel titles and tabKeys lists before creating the adapter,
 * because the adapter reads both lists. onActivityCreated then shows the tab strip, hides the
 * extra view and tints the action bar title and up arrow to contrast with the current theme's
 * action bar color. Each page change re-shows the toolbar and mini player and rebuilds the options
 * menu.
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
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.las.ratitas.fans.R;

import app.common.util.ColorUtils;
import app.common.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class ExploreTabFragment extends Fragment {
    public ViewPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public RtlViewPager viewPager;
    public MainActivity mainActivity;
    public ApplicationContext appContext;
    /**
     * Parallel to titles: the key at index i decides which fragment getItem builds for page i, so
     * both lists must stay the same length and order.
     */
    public List<String> titles;
    public List<String> tabKeys;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            getArguments();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

        // prepare titles and tab keys of all fragments
        titles = new ArrayList<>();
        tabKeys = new ArrayList<>();
        // Index 0 is "Channel", which goes to the else branch of getItem (ExploreChannelFragment);
        // index 1 is "Tab" (ExploreChannelTabFragment).
        titles.add(getString(R.string.channel));
        tabKeys.add("Channel");
        titles.add(getString(R.string.tab));
        tabKeys.add("Tab");

        // setup home page tabs
        tabLayout = getActivity().findViewById(R.id.home_tab_pager_tab);

        // initiate viewpager
        viewPager = view.findViewById(R.id.pager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // A limit of 5 is above the page count of 2, so neither page is destroyed when the user
        // swipes away from it.
        viewPager.setOffscreenPageLimit(5);
        // With this behavior only the visible page reaches RESUMED; the other page is held at
        // STARTED.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Relies on appContext set in onCreate; the null check covers a page change arriving
            // after the fragment has detached.
            public void onPageSelected(int index) {
                if (getActivity() == null)
                    return;

                if (getActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showToolbar(null);

                    appContext.miniPlayer.show();
                    // update menu
                    mainActivity.supportInvalidateOptionsMenu();
                }
            }
        });
        // Converts 4dp to whole pixels. At density 2.0 this gives 8 px, and a fractional result is
        // truncated by the int cast.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mainActivity was cast in onCreate, so a host that is not a MainActivity would already
        // have failed there.
        mainActivity.setTabsVisibility(View.VISIBLE, View.GONE);
        mainActivity.setExtraViewVisibility(View.GONE);

        mainActivity.updateActionBar();

        SpannableString s = new SpannableString(getResources().getString(R.string.explore));
        // The span covers the whole title, 0 to length, so every character gets the contrast color
        // of the theme's action bar background.
        s.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor))), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tint the action bar title so it stands out from the background
        ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setTitle(s);
        // A white contrast color selects the light arrows, and any other color selects the dark
        // ones. Right-pointing arrows are used only for RTL layouts on API 17 and above;
        // everything else gets left-pointing arrows.
        if (ColorUtils.getContrastColor(appContext.themeManager.getCurrentTheme().ActionBarBgColor) == Color.WHITE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl())
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_light);
            else
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_light);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl())
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_right_dark);
            else
                actionBar.setHomeAsUpIndicator(R.drawable.arrow_left_dark);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so this fragment's menu items are shown each time it returns to the
        // foreground.
        setMenuVisibility(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load app context
        appContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewpager, null);

        return v;
    }

    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only when the FragmentManager holds no fragment for that position. Each
            // new page gets an empty Bundle and retained-instance mode. Any key other than "Tab"
            // falls through to ExploreChannelFragment.
            if (tabKeys.get(position).equals("Tab")) {
                ExploreChannelTabFragment fragment = new ExploreChannelTabFragment();
                fragment.setArguments(new Bundle());
                fragment.setRetainInstance(true);
                return fragment;
            } else {
                ExploreChannelFragment fragment = new ExploreChannelFragment();
                fragment.setArguments(new Bundle());
                fragment.setRetainInstance(true);
                return fragment;
            }
        }

        @Override
        public int getCount() {
            // The page count follows titles, so adding a title without a matching tabKeys entry
            // would throw in getItem.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
