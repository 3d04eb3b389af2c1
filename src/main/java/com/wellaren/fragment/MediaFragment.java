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
import com.wellaren.view.observablescrollview.Scrollable;

/**
 * The Media module's screen: the playlist and the local media in a pager with its own tab strip,
 * so it can also be a page of the home tabs.
 */
public class MediaFragment extends Fragment {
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
                    ((MainActivity) getActivity()).showToolbar((Scrollable) null);
                    appContext.miniPlayer.show();
                    getActivity().supportInvalidateOptionsMenu();
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(@NonNull FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // By name, so the home tabs compile while the media pages are staged out of the build;
            // once ExoMediaPlaylistFragment and MediaLocalRootFragment are joined these can be
            // plain constructor calls.
            Fragment fragment = getChildFragmentManager().getFragmentFactory().instantiate(requireContext().getClassLoader(),
                    position == 0 ? "com.wellaren.fragment.ExoMediaPlaylistFragment" : "com.wellaren.fragment.MediaLocalRootFragment");
            fragment.setArguments(new Bundle());
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.media_playlist : R.string.media_local);
        }
    }
}
