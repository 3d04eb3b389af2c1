package com.wellaren.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.las.ratitas.fans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.ExoMediaPlaylistFragment.FeedFilter;

import core.common.navigation.BackPressHandler;

/**
 * The Media module's screen: a playlist page per filter and the local media in a pager with its
 * own tab strip, so it can also be a page of the home tabs.
 */
public class MediaFragment extends Fragment implements BackPressHandler {
    /** The playlist's filters that get a page; Channel stays out while nothing selects a feed. */
    private static final FeedFilter[] FILTERS = {FeedFilter.All, FeedFilter.Video, FeedFilter.Audio, FeedFilter.Favorite, FeedFilter.Download, FeedFilter.History};
    public ApplicationContext appContext;
    public RtlViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.media_pager);
        tabLayout = view.findViewById(R.id.media_tabs);
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showToolbar(null);
                    appContext.miniPlayer.show();
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * Back goes to the shown page first (the local media's folder grid from a folder's files).
     */
    @Override
    public boolean onBackPressed() {
        Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.media_pager + ":" + viewPager.getCurrentItem());
        return page instanceof BackPressHandler && ((BackPressHandler) page).onBackPressed();
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position < FILTERS.length) {
                ExoMediaPlaylistFragment playlist = new ExoMediaPlaylistFragment();
                playlist.setCallbacksAndFilter((MainActivity) getActivity(), FILTERS[position]);
                return playlist;
            }
            return new MediaLocalRootFragment();
        }

        @Override
        public int getCount() {
            return FILTERS.length + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position < FILTERS.length ? FILTERS[position].name() : getString(R.string.media_local);
        }
    }
}
