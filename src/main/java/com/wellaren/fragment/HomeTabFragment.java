/*
 * Shows the app's modules as swipeable tabs in a pager. onCreate caches the application context
 * and main activity. onActivityCreated finds the pager and the activity's tab strip, add button
 * and title view, then either starts LoadTabsTask or reattaches an adapter kept from an earlier
 * view. LoadTabsTask reads modules off the main thread and filters them into TabItem entries. On
 * the main thread it stores that list in tabItems and builds the ViewPagerAdapter, which reads the
 * list for page count, titles and pages. showProgress and hideProgress share the pendingLoads
 * counter, so the progress bar appears only when a load takes longer than half a second.
 */
package com.wellaren.fragment;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.las.ratitas.fans.R;

import app.common.util.ErrorLogger;
import app.common.task.BackgroundTask;
import app.common.core.ModuleNameFormatter;

import java.util.ArrayList;
import java.util.List;

public class HomeTabFragment extends Fragment {
	public ApplicationContext appContext;
	public RtlViewPager viewPager;
	public TabLayout tabLayout;
	public ViewPagerAdapter pagerAdapter;
	public TextView addButton;
	public TextView titleView;
	public int currentPosition;
	public MainActivity mainActivity;
	public List<Module> modules = null;
	public boolean loaded = false;
	public int pendingLoads;
	/**
	 * Stays null until the first LoadTabsTask finishes; ViewPagerAdapter reads it directly, so no
	 * adapter may exist before it is set.
	 */
	public List<TabItem> tabItems;

	/**
	 * Only title, type and moduleId are stored; the other constructor arguments are accepted but
	 * not kept.
	 */
	public class TabItem {
		public TabItem(String title, String tooltip, String type, Long moduleId, String icon, String guid, List<String> fields) {
			this.title = title;
			this.type = type;
			this.moduleId = moduleId;
		}
		public String title;
		public String type;
		public Long moduleId;
	}



	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.home_tab, null);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only the pager comes from this fragment's own view; the tab strip, add button and title
		// view are looked up in the activity layout.
		viewPager = getView().findViewById(R.id.home_tab_pager);
		tabLayout = getActivity().findViewById(R.id.home_tab_pager_tab);
		addButton = mainActivity.findViewById(R.id.tablayout_add);
		titleView = getActivity().findViewById(R.id.app_bar_search);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					((MainActivity) getActivity()).onAddTabClick();
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		});
		viewPager.setPageTransformer(true, new DepthPageTransformer());

		// cache fragment
		viewPager.setOffscreenPageLimit(1);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// On each page change, the toolbar and mini player are shown again and the options
				// menu is rebuilt, then the toolbar title is set to the new tab's title.
				currentPosition = position;
				if (getActivity() != null && getActivity() instanceof MainActivity) {
					MainActivity act = (MainActivity) getActivity();
					act.showToolbar(null);
					appContext.miniPlayer.show();
					act.supportInvalidateOptionsMenu();
				}
				updateTitle(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// When an adapter survives from an earlier view of this same instance, it is reattached
		// and the tab strip's visibility is recomputed instead of reading the database again; the
		// strip is hidden for zero or one page.
		if (pagerAdapter == null && viewPager.getAdapter() == null) {
			new LoadTabsTask().execute();
		} else {
			viewPager.setAdapter(pagerAdapter);
			tabLayout.setupWithViewPager(viewPager);
			if (pagerAdapter.getCount() <= 1) {
				mainActivity.setTabLayoutVisibility(View.GONE);
			} else {
				mainActivity.setTabLayoutVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object supplies the database, settings, feed updater and mini player
		// used throughout this class.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		mainActivity = (MainActivity) getActivity();
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be called for
		// this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.home_tab_option_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_sync_now) {
			appContext.feedUpdater.update(null, true);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tab strip belongs to the activity and may be shared with other screens, so its
		// visibility is reapplied on every resume; before the first load finishes pagerAdapter is
		// null and the strip stays hidden.
		if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
			mainActivity.setTabLayoutVisibility(View.VISIBLE);
		} else {
			mainActivity.setTabLayoutVisibility(View.GONE);
		}
		if (viewPager != null) {
			updateTitle(viewPager.getCurrentItem());
		}
	}

	/**
	 * Builds its results in its own tabItems, so the fragment's list is replaced only on the main
	 * thread in onPostExecute.
	 */
	public class LoadTabsTask extends BackgroundTask<Void, Void, Void> {
		public List<TabItem> tabItems;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		public Void doInBackground(Void... voids) {
			try {
				modules = appContext.database.getModules();

				tabItems = new ArrayList<>();

				// loaded is reset just before it is tested, so the block below always runs; it
				// becomes true only if no exception is thrown first.
				loaded = false;

				if (!loaded) {
					if (modules != null && modules.size() > 0) {

						for (int i = 0; i < modules.size(); i++) {
							Module module = modules.get(i);

							// Only Feed, Home, FeedQuery, Media and FeedGroup modules can become
							// tabs.
							if (module.getType().equals("Feed") || module.getType().equals("Home") || module.getType().equals("FeedQuery") || module.getType().equals("Media") || module.getType().equals("FeedGroup")) {
								// Home, FeedQuery and FeedGroup need only isTab, while Feed and
								// Media also need isAdded; for example, a Feed module with isTab
								// true and isAdded false is skipped.
								if ((module.getIsTab() && module.getType().equals("Home")) || (module.getIsAdded() && module.getIsTab() && !module.getType().equals("FeedQuery") && !module.getType().equals("FeedGroup")) || (module.getIsTab() && (module.getType().equals("FeedQuery") || module.getType().equals("FeedGroup")))) {
									// set icon
									if (module.getIcon() == null) {
										// A null icon gets a default by type, such as feed.webp
										// for Feed; a type with no branch here keeps a null icon.
										if (module.getType().equals("Feed"))
											module.setIcon("feed.webp");
										else if (module.getType().equals("Downloads"))
											module.setIcon("download.webp");
										else if (module.getType().equals("Sync"))
											module.setIcon("sync_now.webp");
										else if (module.getType().equals("Themes"))
											module.setIcon("switch_theme.webp");
										else if (module.getType().equals("Settings"))
											module.setIcon("settings.webp");
										else if (module.getType().equals("Explore"))
											module.setIcon("explore.webp");
										else if (module.getType().equals("Media"))
											module.setIcon("media_player.webp");
									} else if (module.getIcon().endsWith(".png")) {
										// Renames the icon on the Module object itself, e.g.
										// "news.png" becomes "news.webp"; every ".png" in the name
										// is replaced.
										module.setIcon(module.getIcon().replace(".png", ".webp"));
									}

									// The module's status label is passed as the tooltip and
									// fields as null.
									TabItem tabItem = new TabItem(ModuleNameFormatter.format(appContext, module.getName()), module.getStatusLabel(), module.getType(), module.getModuleId(), module.getIcon(), module.getGuid(), null);
									tabItems.add(tabItem);
								}
							}
						}
					}
					loaded = true;
				}
			} catch (Exception ex) {
				// If getModules throws, tabItems is still null, and onPostExecute's size check
				// then throws into its own catch, so no adapter is built.
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs before the isAdded check so the pending count is reset even when the fragment
			// has gone.
			hideProgress();
			try {
				// Stops here if the fragment was detached during the load, because
				// getChildFragmentManager and the views need an attached fragment.
				if (!isAdded()) {
					return;
				}

				// Must be set before the adapter is created, since the adapter reads this field.
				HomeTabFragment.this.tabItems = tabItems;
				// With one tab or none, single-tab mode is saved in settings, passed to the
				// activity and the strip is hidden; for example, a lone Home tab gives single-tab
				// mode.
				if (HomeTabFragment.this.tabItems.size() <= 1) {
					appContext.settings.setSingleTab(true);
					mainActivity.setSingleTab(true);
					mainActivity.setTabLayoutVisibility(View.GONE);
				} else {
					appContext.settings.setSingleTab(false);
					mainActivity.setSingleTab(false);
					mainActivity.setTabLayoutVisibility(View.VISIBLE);
				}
				// Uses the child fragment manager so pages belong to this fragment, and resumes
				// only the visible page while the others stay started.
				pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
				viewPager.setAdapter(pagerAdapter);
				tabLayout.setupWithViewPager(viewPager);
				updateTitle(viewPager.getCurrentItem());
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	public class ViewPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Tracks the live page fragments by position; entries are added in instantiateItem and
		 * removed in destroyItem.
		 */
		public SparseArray<Fragment> fragments = new SparseArray<>();

		public ViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
			super(fm, behavior);
		}

		@Override
		public int getCount() {
			return tabItems.size();
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return tabItems.get(position).title;
		}

		@NonNull
		@Override
		public Fragment getItem(int position) {
			TabItem tabItem = tabItems.get(position);

			// Each page gets its module id under "ModuleId"; a type not listed returns null,
			// though the filter in LoadTabsTask admits only these five.
			switch (tabItem.type) {
				// ModuleType: FeedQuery, FeedGroup, Feed, Home, Media
				case "Home":
					HomeFragment homeDisplayFragment = new HomeFragment();
					Bundle homeBundle = new Bundle();
					homeBundle.putString("DisplayType", tabItem.type);
					// The Long moduleId is unboxed here, so a null id would throw.
					homeBundle.putLong("ModuleId", tabItem.moduleId);
					homeDisplayFragment.setArguments(homeBundle);
					homeDisplayFragment.setRetainInstance(true);
					return homeDisplayFragment;
				case "FeedQuery":
				case "FeedGroup":
				case "Feed":
					FeedItemFragment feedItemDisplayFragment = new FeedItemFragment();
					Bundle feedItemDisplayBundle = new Bundle();
					feedItemDisplayBundle.putString("DisplayType", tabItem.type);
					feedItemDisplayBundle.putLong("ModuleId", tabItem.moduleId);
					feedItemDisplayBundle.putBoolean("HideTabStrip", false);
					feedItemDisplayFragment.setArguments(feedItemDisplayBundle);
					feedItemDisplayFragment.setRetainInstance(true);
					return feedItemDisplayFragment;
				case "Media":
					MediaFragment mediaFragment = new MediaFragment();
					Bundle mediaFragmentBundle = new Bundle();
					// Media pages receive no "DisplayType" argument, unlike the other two kinds.
					mediaFragmentBundle.putLong("ModuleId", tabItem.moduleId);
					mediaFragment.setArguments(mediaFragmentBundle);
					mediaFragment.setRetainInstance(true);
					return mediaFragment;
			}

			return null;
		}

		@Nullable
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// The superclass either returns the fragment it already holds for this position or
			// creates one through getItem.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			fragments.remove(position);
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Does nothing before the first adapter exists; position must be a valid index into tabItems.
	 */
	public final void updateTitle(final int position) {
		if (pagerAdapter != null) {
			titleView.setText(pagerAdapter.getPageTitle(position));
		}
	}

	/**
	 * Each call adds one pending load, and after 500 ms the bar is shown only if some load is
	 * still pending, so a load that finishes sooner never shows it.
	 */
	public final void showProgress() {
		try {
			pendingLoads++;
			getView().postDelayed(new Runnable() {
				public void run() {
					try {
						if (pendingLoads > 0) {
							ProgressBar progressBar = getView().findViewById(R.id.progress);
							progressBar.setVisibility(View.VISIBLE);
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
			}, 500);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Sets the count to zero instead of decrementing, so one hide cancels every pending show; a
	 * show posted earlier with the same delay runs first, finds zero and leaves the bar hidden.
	 */
	public final void hideProgress() {
		try {
			pendingLoads = 0;
			getView().postDelayed(new Runnable() {
				public void run() {
					try {
						ProgressBar progressBar = getView().findViewById(R.id.progress);
						if (progressBar.getVisibility() == View.VISIBLE) {
							Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
							animFadeOut.setAnimationListener(new HideProgressListener(progressBar));
							progressBar.startAnimation(animFadeOut);
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
					}
				}
			}, 500);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * The fade-out animation does not change visibility by itself, so this listener sets the bar
	 * to GONE when the fade ends.
	 */
	public class HideProgressListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}
	}
}
