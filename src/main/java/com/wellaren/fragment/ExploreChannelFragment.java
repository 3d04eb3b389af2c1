/*
 * Shows a grid of channel modules read from the local database, optionally preceded by feed
 * results from a Feedly search and podcast results from an iTunes search. SearchTask does the
 * database reads and network calls off the main thread. It builds one flat list of ExploreItem
 * rows that mixes marker rows (_HEADER, _SEARCH, _GROUP) with module and result rows, and hands
 * that list to the adapter when it finishes; the same list is kept in items so the grid's span
 * lookup can make marker rows full width. Tapping a row flips its isAdded flag, and ToggleFeedTask
 * writes that to the database, inserting a new Feed module when the feed's GUID is unknown.
 * refreshList creates the grid layout and adapter lazily and rebuilds the layout on orientation
 * changes, carrying the scroll position across in listState.
 */
package com.wellaren.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Feed;
import com.wellaren.data.Module;
import com.wellaren.feedly.FeedlySearchResponse;
import com.wellaren.feedly.FeedlySearchResult;
import com.wellaren.feedly.FeedlyService;
import com.wellaren.fragment.adapter.ExploreChannelAdapter;
import com.wellaren.itunes.ITunesSearchResponse;
import com.wellaren.itunes.ITunesSearchResult;
import com.wellaren.itunes.ITunesService;
import com.wellaren.metadata.MetadataModule;
import com.wellaren.view.ClearableEditText;
import com.wellaren.view.GridSpacingDecoration;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;
import com.wellaren.view.observablescrollview.ObservableScrollViewCallbacks;
import com.wellaren.view.observablescrollview.ScrollState;
import com.las.ratitas.fans.R;

import app.common.widget.ItemClickSupport;
import app.common.util.DisplayUtils;
import app.common.util.ErrorLogger;
import lib.app.util.GuidHelper;
import app.common.ui.ActivityHelper;
import app.common.task.BackgroundTask;
import app.common.core.ModuleNameFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.common.analytics.Analytics;

/**
 * Fragment listing the channels, with feed and podcast search results.
 */
public class ExploreChannelFragment extends Fragment implements ObservableScrollViewCallbacks, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Application object cast in onCreate; it supplies the database, settings, metadata and other
	 * services, so it must be set before onActivityCreated starts any task.
	 */
	public ApplicationContext appContext;
	public MainActivity mainActivity;
	/**
	 * -1 until onActivityCreated reads the current orientation; onConfigurationChanged and
	 * onResume compare against it to decide whether the grid must be rebuilt.
	 */
	public int orientation = -1;
	public ExploreChannelAdapter adapter;
	public ObservableRecyclerView recyclerView;
	/**
	 * Regrouped module list built by SearchTask.doInBackground; each run replaces it with a new
	 * list.
	 */
	public List<Module> modules = null;
	/**
	 * Rows last produced by SearchTask; the span lookup in setupGrid reads this list, so it has to
	 * match the adapter's rows for marker rows to span the full width.
	 */
	public List<ExploreItem> items;
	/**
	 * Search started from onRefresh; onPostExecute sets it back to null so the next pull can start
	 * a new one.
	 */
	public SearchTask searchTask;
	public MultiSwipeRefreshLayout swipeRefresh;
	/**
	 * Feed rows keyed by module id, rebuilt on each search and used to add feed image and favicon
	 * URLs to module rows; if two feeds share a module id, the later one wins.
	 */
	public Hashtable<Long, Feed> feedCache;
	/**
	 * Set by setupGrid when the screen is at least 600dp wide.
	 */
	public boolean isTablet;
	public Long moduleId;
	/**
	 * Saved layout manager state, filled from the saved instance state or just before a grid
	 * rebuild, and applied to the next layout manager that setupGrid creates.
	 */
	public Parcelable listState;

	// Counts started refreshes; reset when a load finishes
	public int refreshCount;
	public MenuItem menuItem = null;
	/**
	 * Bound to the thread that constructs the fragment; onRefresh uses it to stop the refresh
	 * spinner after a delay.
	 */
	public final Handler handler = new Handler();

	public ExploreChannelFragment() {
	}

	/**
	 * A row in the explore list
	 */
	public class ExploreItem {
		/**
		 * Display text: a channel or result name, a group heading, or empty on _HEADER and _SEARCH
		 * rows.
		 */
		public String title;
		public String subtitle;
		public String statusLabel;
		/**
		 * Either a module type such as "Feed", or one of the markers _HEADER, _SEARCH and _GROUP,
		 * which the grid spans across all columns.
		 */
		public String type;
		/**
		 * Null on marker rows, and toggleItem ignores taps on those rows; a search result with no
		 * known module carries the feed URL's hashCode here.
		 */
		public Long moduleId;
		public String icon;
		public String guid;
		/**
		 * Set by SearchTask on the last visible module row of each group, so the adapter can tell
		 * where a group ends.
		 */
		public boolean groupBreak;
		/**
		 * Whether the user has added this channel; toggleItem flips it and ToggleFeedTask persists
		 * the new value.
		 */
		public boolean isAdded = false;
		/**
		 * Candidate image URLs in preference order; ToggleFeedTask stores the first one as the
		 * favicon of a newly inserted feed.
		 */
		public ArrayList<String> imageUrls;
		public boolean isRtl = false;
		/**
		 * Feed URL, used by the long-click preview and saved as the link of a newly inserted Feed.
		 */
		public String link;
		/**
		 * True only for iTunes podcast results; it makes ToggleFeedTask give the new module the
		 * CARD_MAGAZINE_X2 layout.
		 */
		public boolean useCardLayout = false;

		/**
		 * The iconUrls argument is stored as imageUrls.
		 */
		public ExploreItem(String title, String subtitle, String statusLabel, String type, Long moduleId, String icon, String guid, boolean groupBreak,
				ArrayList<String> iconUrls, boolean isAdded, boolean isRtl, String website, String link, boolean useCardLayout) {
			this.title = title;
			this.subtitle = subtitle;
			this.statusLabel = statusLabel;
			this.icon = icon;
			this.imageUrls = iconUrls;
			this.type = type;
			this.moduleId = moduleId;
			this.guid = guid;
			this.isAdded = isAdded;
			this.isRtl = isRtl;
			this.link = link;
			this.useCardLayout = useCardLayout;
		}
	}

	/**
	 * Loads the modules and the search results in the background and updates the list
	 */
	public class SearchTask extends BackgroundTask<Void, Void, Void> {

		/**
		 * Search text; when it is null or empty, both network searches and their "no items"
		 * headings are skipped and only the channel list is built.
		 */
		public String query = null;

		public SearchTask(String query) {
			this.query = query;
		}

		/**
		 * Filled in doInBackground and read in onPostExecute; if an exception stops the build
		 * partway through, it keeps the rows added up to that point.
		 */
		public List<ExploreItem> results;

		/**
		 * Runs on the main thread before the work starts: it starts the spinner and attaches the
		 * adapter when the recycler has none, creating the grid first if there is no layout
		 * manager, so the first load has somewhere to render.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			startRefresh();

			if (recyclerView.getAdapter() == null && adapter != null) {
				recyclerView.setAdapter(adapter);
				if (recyclerView.getLayoutManager() == null) {
					setupGrid();
				}
			}
		}

		/**
		 * Builds the rows in this order: a leading _HEADER, an optional _SEARCH row, the podcast
		 * group, the feed group, the channel heading, the module rows and a closing _HEADER. Each
		 * network search is wrapped in its own try, so a failing service drops only its own
		 * results; an exception anywhere else is logged and ends the build.
		 */
		@Override
		public Void doInBackground(Void... params) {
			try {
				List<ExploreItem> feedResults = new ArrayList<ExploreItem>();
				List<ExploreItem> podcastResults = new ArrayList<ExploreItem>();
				List<Module> modules = appContext.database.getModules();
				List<Feed> feeds = appContext.database.getFeeds();
				// The shared cache is cleared and refilled rather than replaced, and module rows
				// later in this method read from it.
				if (feedCache == null) {
					feedCache = new Hashtable<Long, Feed>();
				} else {
					feedCache.clear();
				}
				if (feeds != null) {
					for (Feed feed : feeds) {
						feedCache.put(feed.getModuleId(), feed);
					}
				}
				// Index used to tell whether a search result is already a known module; when
				// several modules share a GUID, the last one wins.
				Hashtable<String, Module> modulesByGuid = new Hashtable<String, Module>();
				for (Module module : modules) {
					modulesByGuid.put(module.getGuid(), module);
				}
				try {
					if (!TextUtils.isEmpty(query)) {
						// A fresh Retrofit client with Gson conversion is built on the configured
						// base URL for each run. The call is blocking, which does not stall the UI
						// because it runs on this background thread.
						Retrofit.Builder builder = new Retrofit.Builder();
						builder.baseUrl(appContext.settings.getFeedlyUrl());
						builder.addConverterFactory(GsonConverterFactory.create());
						FeedlyService api = builder.build().create(FeedlyService.class);
						Response<FeedlySearchResponse> response = api.search(query.trim(), "1000").execute();
						if (response != null && response.body() != null && response.body().getResults() != null && response.body().getResults().size() > 0) {
							List<FeedlySearchResult> data = response.body().getResults();

							// Results are sorted by FeedlySearchResult's own ordering before they
							// become rows.
							Collections.sort(data);
							for (int i = 0; i < data.size(); i++) {
								FeedlySearchResult feedlyFeed = data.get(i);
								// Check if feed exists
								String feedAtom = feedlyFeed.getFeedId();
								if (feedAtom.startsWith("feed/")) {
									feedAtom = feedAtom.substring(5);
								}
								String feedGuid = GuidHelper.fromUrl(feedAtom);
								boolean isAdded = false;
								Module feedModule = null;
								// A result counts as added only when a module with the same GUID
								// exists and is marked added; a known module that was removed
								// keeps its module id but shows as not added.
								if (modulesByGuid.containsKey(feedGuid)) {
									feedModule = modulesByGuid.get(feedGuid);
									if (feedModule != null && feedModule.getIsAdded()) {
										isAdded = true;
									}
								}
								try {
									// Picks a single image: the visual URL first, then the icon,
									// then the cover; the list stays empty if all three are empty.
									ArrayList<String> iconUrls = new ArrayList<String>();
									if (!TextUtils.isEmpty(feedlyFeed.getVisualUrl())) {
										iconUrls.add(feedlyFeed.getVisualUrl());
									} else if (!TextUtils.isEmpty(feedlyFeed.getIconUrl())) {
										iconUrls.add(feedlyFeed.getIconUrl());
									} else if (!TextUtils.isEmpty(feedlyFeed.getCoverUrl())) {
										iconUrls.add(feedlyFeed.getCoverUrl());
									}
									// The title is decoded from HTML and has CR and LF removed,
									// and the subscriber count becomes the subtitle. A feed with
									// no module gets the URL's hashCode as its id so that
									// toggleItem accepts the tap, and a title containing
									// "direction:rtl" marks the feed as right-to-left.
									ExploreItem item = new ExploreItem(Html.fromHtml(feedlyFeed.getTitle()).toString().replaceAll("(\\r|\\n)", ""),
											(feedlyFeed.getSubscribers() == null) ? null : feedlyFeed.getSubscribers().toString(), "+", "Feed",
											(feedModule == null) ? Long.valueOf(feedAtom.hashCode()) : feedModule.getModuleId(), "feed.webp", feedGuid, false,
											iconUrls, isAdded, feedlyFeed.getTitle().contains("direction:rtl"), feedlyFeed.getWebsite(), feedAtom,
											false);
									feedResults.add(item);
								} catch (Exception e) {
									// A single bad result is logged and skipped; the remaining
									// results still become rows.
									ErrorLogger.log(e);
								}

							}
						}
					}
				} catch (Exception e) {
					// A failed Feedly call is only logged as a warning, and the podcast search and
					// channel list still go ahead.
					ErrorLogger.warn(e);
				}

				// Load iTunes podcasts
				try {
					if (!TextUtils.isEmpty(query)) {
						Retrofit.Builder builder = new Retrofit.Builder();
						builder.baseUrl(appContext.settings.getITunesUrl());
						builder.addConverterFactory(GsonConverterFactory.create());
						ITunesService api = builder.build().create(ITunesService.class);
						// Same pattern for iTunes, whose search takes the "podcast" argument first
						// and the trimmed query second.
						Response<ITunesSearchResponse> response = api.search("podcast", query.trim()).execute();

						if (response != null && response.body().getResults() != null && response.body().getResults().size() > 0) {
							for (int i = 0; i < response.body().getResults().size(); i++) {
								ITunesSearchResult result = response.body().getResults().get(i);
								String feedAtom = result.getFeedUrl();
								// A result without a feed URL cannot be added, so it is skipped.
								if (feedAtom == null) {
									continue;
								}
								String feedGuid = GuidHelper.fromUrl(feedAtom);

								boolean isAdded = false;
								Module feedModule = null;
								if (modulesByGuid.containsKey(feedGuid)) {
									feedModule = modulesByGuid.get(feedGuid);
									if (feedModule != null && feedModule.getIsAdded()) {
										isAdded = true;
									}
								}

								// Takes the largest artwork available, checking the 600, 100, 60
								// and 30 pixel URLs in that order.
								String artwork = result.getArtworkUrl600();
								if (artwork == null) {
									artwork = result.getArtworkUrl100();
								}
								if (artwork == null) {
									artwork = result.getArtworkUrl60();
								}
								if (artwork == null) {
									artwork = result.getArtworkUrl30();
								}
								ArrayList<String> artworkUrls = new ArrayList<String>();
								artworkUrls.add(artwork);

								// Podcast rows have no subtitle or website, are never marked
								// right-to-left, and request the card layout.
								ExploreItem item = new ExploreItem(result.getCollectionName(), null, "+", "Feed",
										(feedModule == null) ? Long.valueOf(feedAtom.hashCode()) : feedModule.getModuleId(), "feed.webp", feedGuid, false, artworkUrls, isAdded, false, null,
										feedAtom, true);
								podcastResults.add(item);
							}
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				List<Module> otherModules = new ArrayList<Module>();
				List<Module> feedModules = new ArrayList<Module>();
				List<Module> feedGroupModules = new ArrayList<Module>();
				List<Module> spareFeedModules = new ArrayList<Module>();
				List<Module> forumModules = new ArrayList<Module>();
				List<Module> pinnedModules = new ArrayList<Module>();
				List<Module> addedModules = new ArrayList<Module>();

				// Sort modules into different groups for regrouping later
				for (Module module : modules) {
					// Splits modules by type; Placeholder modules and every type not named here go
					// to otherModules.
					if (module.getType().equals("Feed")) {
						feedModules.add(module);
					} else if (module.getType().equals("FeedGroup")) {
						feedGroupModules.add(module);
					} else if (module.getType().equals("Forum")) {
						forumModules.add(module);
					} else {
						otherModules.add(module);
					}
				}

				// Now regroup the modules
				ExploreChannelFragment.this.modules = new ArrayList<Module>();
				// Walks the remaining modules in stored order. A Placeholder whose GUID matches
				// ExploreFeedModuleGuid is replaced in place by all feed group modules and then
				// all feed modules, each taking the placeholder's group name; the
				// ExploreForumModuleGuid placeholder does the same for forums. The placeholder row
				// itself is never added, and non-placeholder modules are kept only if the user did
				// not create them.
				for (Module module : otherModules) {
					if (module.getType().equals("Placeholder")) {
						if (appContext.metadata.MetadataSetting.ExploreFeedModuleGuid != null
								&& module.getGuid().equals(appContext.metadata.MetadataSetting.ExploreFeedModuleGuid)) {
							for (Module subModule : feedGroupModules) {
								subModule.setGroupName(module.getGroupName());
								ExploreChannelFragment.this.modules.add(subModule);
							}
							// Emptying the lists after they are placed keeps the fallback steps
							// below from adding the same modules a second time.
							feedGroupModules.clear();
							for (Module subModule : feedModules) {
								subModule.setGroupName(module.getGroupName());
								ExploreChannelFragment.this.modules.add(subModule);
							}
							feedModules.clear();
							spareFeedModules.clear();
						}
						if (appContext.metadata.MetadataSetting.ExploreForumModuleGuid != null
								&& module.getGuid().equals(appContext.metadata.MetadataSetting.ExploreForumModuleGuid)) {
							for (Module subModule : forumModules) {
								subModule.setGroupName(module.getGroupName());
								ExploreChannelFragment.this.modules.add(subModule);
							}
							forumModules.clear();
						}
					} else {
						if (!module.getIsCreatedByUser()) {
							ExploreChannelFragment.this.modules.add(module);
						}
					}
				}

				// Add remaining feed group modules if no placeholder was defined
				if (feedGroupModules.size() > 0) {
					// Without a matching placeholder, the leftover groups go to the front. Because
					// each addAll inserts at index 0, the final order is forums, feeds, feed
					// groups, e.g. [G], [F], [R] become [R, F, G, ...].
					ExploreChannelFragment.this.modules.addAll(0, feedGroupModules);
					feedGroupModules.clear();
				}

				// Add remaining feed modules if no placeholder was defined
				if (feedModules.size() > 0) {
					ExploreChannelFragment.this.modules.addAll(0, feedModules);
					feedModules.clear();
				}

				// Add remaining forum modules if no placeholder was defined
				if (forumModules.size() > 0) {
					ExploreChannelFragment.this.modules.addAll(0, forumModules);
					forumModules.clear();
				}

				// Regroup modules into added and not added list
				for (Module module : ExploreChannelFragment.this.modules) {
					if (module.getIsStickyOnTop()) {
						pinnedModules.add(module);
					} else if (!module.getIsAdded()) {
						pinnedModules.add(module);
					} else {
						addedModules.add(module);
					}
				}

				// Now regroup and combine added and not added list
				ExploreChannelFragment.this.modules.clear();
				ExploreChannelFragment.this.modules.addAll(pinnedModules);
				ExploreChannelFragment.this.modules.addAll(addedModules);

				results = new ArrayList<ExploreItem>();
				// Marker rows repeat their type in the guid and carry no module id, so taps on
				// them are ignored.
				results.add(new ExploreItem("", null, null, "_HEADER", null, null, "_HEADER", false, null, false, false, null, null, false));
				// The search box row appears only when the metadata setting allows feed exploring.
				if (appContext.metadata.MetadataSetting.IsAllowExploreFeed) {
					results.add(new ExploreItem("", null, null, "_SEARCH", null, null, "_SEARCH", false, null, false, false, null, null, false));
				}

				// The podcast group comes before the feed group. With a query but no results, the
				// heading reads "<podcast label> - <no items>" and no rows follow; without a
				// query, neither heading is added.
				if (podcastResults.size() > 0) {
					results.add(new ExploreItem(appContext.getResources().getString(R.string.search_podcast), null, "", "_GROUP", null, null, appContext
							.getResources().getString(R.string.search_podcast), false, null, false, false, null, null, false));
					results.addAll(podcastResults);
				} else if (!TextUtils.isEmpty(query)) {
					results.add(new ExploreItem(appContext.getResources().getString(R.string.search_podcast) + " - " + getString(R.string.no_items), null,
							"", "_GROUP", null, null, appContext.getResources().getString(R.string.search_podcast), false, null, false, false, null, null, false));
				}

				if (feedResults.size() > 0) {
					results.add(new ExploreItem(appContext.getResources().getString(R.string.search_feed), null, "", "_GROUP", null, null, appContext
							.getResources().getString(R.string.search_feed), false, null, false, false, null, null, false));
					results.addAll(feedResults);
				} else if (!TextUtils.isEmpty(query)) {
					results.add(new ExploreItem(appContext.getResources().getString(R.string.search_feed) + " - " + getString(R.string.no_items), null, "",
							"_GROUP", null, null, appContext.getResources().getString(R.string.search_feed), false, null, false, false, null, null, false));
				}

				// The channel heading is added on every run, even when there are no modules.
				results.add(new ExploreItem(appContext.getResources().getString(R.string.channel), null, "", "_GROUP", null, null, "_GROUP", false, null,
						false, false, null, null, false));

				if (ExploreChannelFragment.this.modules != null && ExploreChannelFragment.this.modules.size() > 0) {
					// Tracks the group of the previous visible module, starting from the first
					// module's group.
					String groupName = ExploreChannelFragment.this.modules.get(0).getGroupName();
					if (groupName != null) {
						groupName.trim().length();
					}

					ExploreItem previousItem = null;

					for (int i = 0; i < ExploreChannelFragment.this.modules.size(); i++) {
						Module module = ExploreChannelFragment.this.modules.get(i);
						// Divider, settings, downloads, themes, sync and home modules produce no
						// row and do not take part in group tracking.
						if (module.getType().equals("GroupDivider") || module.getType().equals("Settings")
								|| module.getType().equals("Downloads") || module.getType().equals("Themes")
								|| module.getType().equals("Sync") || module.getType().equals("Home")
								|| module.getType().equals("Divider")) {
							continue;
						}

						String moduleGroupName = module.getGroupName();
						// A group change is detected only when both names are non-blank, so a
						// module with a blank group neither starts nor ends a group. On a change,
						// the previous visible row ends its group: for groups A, A, B, the second
						// A row gets groupBreak.
						if (moduleGroupName != null && moduleGroupName.trim().length() > 0 && groupName != null && groupName.trim().length() > 0) {
							if (!moduleGroupName.equals(groupName)) {
								// No visible row precedes the first one, so it has nothing to end.
								if (previousItem != null) {
									previousItem.groupBreak = true;
								}
								groupName = moduleGroupName;
							}
						}

						// A missing icon is filled with a default chosen by type and stored on the
						// module; ".png" names are rewritten to ".webp", e.g. "news.png" becomes
						// "news.webp".
						if (module.getIcon() == null) {
							if (module.getType().equals("Feed")) {
								module.setIcon("feed.webp");
							} else if (module.getType().equals("Downloads")) {
								module.setIcon("download.webp");
							} else if (module.getType().equals("Sync")) {
								module.setIcon("sync_now.webp");
							} else if (module.getType().equals("Themes")) {
								module.setIcon("switch_theme.webp");
							} else if (module.getType().equals("Settings")) {
								module.setIcon("settings.webp");
							} else if (module.getType().equals("Explore")) {
								module.setIcon("explore.webp");
							} else if (module.getType().equals("Media")) {
								module.setIcon("media_player.webp");
							} else {
								module.setIcon("feed.webp");
							}
						} else if (module.getIcon().endsWith(".png")) {
							module.setIcon(module.getIcon().replace(".png", ".webp"));
						}

						// Image candidates, in order: the metadata launcher icon, the feed's image
						// link, then its favicon. Each is taken only if it starts with "http", and
						// the two feed URLs are skipped when they equal the module's icon.
						Feed feed = feedCache.get(module.getModuleId());
						ArrayList<String> iconUrls = new ArrayList<String>();
						MetadataModule metadataModule = appContext.metadataManager.getModuleByGuid(module.getGuid());
						if (metadataModule != null && metadataModule.LauncherIcon != null && metadataModule.LauncherIcon.startsWith("http")) {
							iconUrls.add(metadataModule.LauncherIcon);
						}
						if (feed != null) {
							if (feed.getImageLink() != null && feed.getImageLink().startsWith("http")
									&& (module.getIcon() == null || !module.getIcon().equals(feed.getImageLink()))) {
								iconUrls.add(feed.getImageLink());
							}
							String faviconUrl = feed.getFavIconUrl();
							if (faviconUrl != null && faviconUrl.startsWith("http") && (module.getIcon() == null || !module.getIcon().equals(faviconUrl))) {
								iconUrls.add(faviconUrl);
							}
						}

						// The name goes through ModuleNameFormatter, and the status label and
						// added state come from the module.
						ExploreItem item = new ExploreItem(ModuleNameFormatter.format(appContext, module.getName()), null, module.getStatusLabel(), module.getType(),
								module.getModuleId(), module.getIcon(), module.getGuid(), module.getIsStickyOnTop(), iconUrls, module.getIsAdded(), false,
								null, null, false);
						previousItem = item;
						results.add(item);
					}
					// The last visible module row closes the final group.
					if (previousItem != null) {
						previousItem.groupBreak = true;
					}

				}
				// A closing _HEADER row ends the list.
				results.add(new ExploreItem("", null, null, "_HEADER", null, null, "_HEADER", false, null, false, false, null, null, false));
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return null;
		}

		/**
		 * Runs on the main thread. It stops the spinner and publishes the rows to items before the
		 * adapter sees them, so the span lookup and adapter agree. refreshList makes sure an
		 * adapter exists, creating it on the first run, before setItems is called, and clearing
		 * searchTask lets onRefresh start another search.
		 */
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				finishRefresh();
				items = results;
				refreshList(false);
				if (adapter != null) {
					adapter.setItems(results);
				}
				searchTask = null;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
	}

	/**
	 * Adds or updates the feed module of an item in the background
	 */
	public class ToggleFeedTask extends BackgroundTask<Void, Void, Void> {

		/**
		 * Row whose isAdded has already been flipped by toggleItem; this task persists that value.
		 */
		public ExploreItem item;
		/**
		 * Set only when a new module is inserted; onPostExecute uses it to start the first feed
		 * update.
		 */
		public Module module;

		public ToggleFeedTask(ExploreItem item) {
			this.item = item;
		}

		/**
		 * If modules with the item's GUID exist, each one's added flag is set to the row's value,
		 * so removing and re-adding a feed keeps the same module. Otherwise a user-created Feed
		 * module and its Feed row are inserted, but only when the item is being added; removing an
		 * unknown feed does nothing.
		 */
		@Override
		public Void doInBackground(Void... params) {
			List<Module> existingFeeds = appContext.database.getModulesByGuid(item.guid);
			if (existingFeeds.size() > 0) {
				for (Module existingFeed : existingFeeds) {
					existingFeed.getType().equals("Feed");
					// update isAdded
					appContext.database.setModuleIsAdded(existingFeed.getModuleId(), item.isAdded);
				}
			} else if (item.isAdded) {
				module = new Module();
				module.setType("Feed");
				module.setName(item.title);
				module.setGroupName("CreatedByUser");
				module.setSortOrder(0);
				module.setGuid(item.guid);
				module.setIcon(item.icon);
				module.setIsCheckable(true);
				module.setIsExplorable(true);
				module.setIsAdded(true);
				module.setIsCreatedByUser(true);
				if (item.useCardLayout) {
					module.setLayout("CARD_MAGAZINE_X2");
				}
				// The module is inserted first, and the Feed row then links to it through the
				// module id read from the module after insertModule.
				appContext.database.insertModule(module);

				Feed dbFeed = new Feed();
				dbFeed.setIsCreatedByUser(true);
				dbFeed.setGuid(item.guid);
				dbFeed.setLink(item.link);
				dbFeed.setModuleId(module.getModuleId());
				dbFeed.setTitle(item.title);
				dbFeed.setIsTextRTL(item.isRtl);
				dbFeed.setIsOpenLinkExtBrowser(true);
				if (item.imageUrls != null && item.imageUrls.size() > 0) {
					// The first image URL becomes the feed's favicon.
					dbFeed.setFavIcon(item.imageUrls.get(0));
				}
				appContext.database.insertFeed(dbFeed);
			}
			return null;
		}

		/**
		 * Only a newly inserted Feed module triggers an immediate update; re-adding an existing
		 * module does not.
		 */
		@Override
		public void onPostExecute(Void result) {
			if (module != null && module.getType().equals("Feed")) {
				appContext.feedUpdater.update(this.module.getModuleId(), true);
			}
		}

		/**
		 * Overridden with empty bodies, so this task shows no spinner or progress.
		 */
		@Override
		public void onPreExecute() {
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

	}

	/**
	 * Reads the ModuleId argument and the current orientation, then wires up the recycler, item
	 * clicks, scroll callbacks, the themed background and pull-to-refresh. It then starts the
	 * first load: with no adapter yet, a SearchTask with a null query builds only the channel
	 * list; otherwise the existing adapter is reattached through refreshList. Any failure,
	 * including missing arguments, is logged.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			View v = getView();
			moduleId = getArguments().getLong("ModuleId");
			orientation = getActivity().getResources().getConfiguration().orientation;

			// Get the RecyclerView Views
			recyclerView = v.findViewById(R.id.home_recycler);
			recyclerView.setHasFixedSize(true);

			// Setup Item click listener
			setupItemClicks();
			recyclerView.setScrollViewCallbacks(this);
			recyclerView.setVerticalFadingEdgeEnabled(false);

			// Setup the dark or light theme
			if (appContext.themeManager.isDarkTheme()) {
				v.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.main_background_dark));
			} else {
				v.findViewById(R.id.home_list_layout).setBackgroundColor(getResources().getColor(R.color.card_background_light));
			}

			// Setup the swipeRefresh
			swipeRefresh = v.findViewById(R.id.swipe_container);
			swipeRefresh.setOnRefreshListener(this);
			swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light, android.R.color.holo_orange_light,
					android.R.color.holo_green_light);
			int progressBarStartMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
			int progressBarEndMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
			// The spinner's start and end positions are moved down by the orientation-dependent
			// offset from getSwipeOffset.
			int actionBarSize = getSwipeOffset();
			swipeRefresh.setProgressViewOffset(false, progressBarStartMargin + actionBarSize, progressBarEndMargin + actionBarSize);
			// Only the recycler is registered as a swipeable child.
			swipeRefresh.setSwipeableChildren(R.id.home_recycler);

			// Get the data and update the UI
			if (adapter == null) {
				new SearchTask(null).execute();
			} else {
				refreshList(false);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Only a real orientation change rebuilds the grid, because the column count depends on screen
	 * width.
	 */
	@Override
	public void onConfigurationChanged(@NonNull Configuration configuration) {
		super.onConfigurationChanged(configuration);
		try {
			ActivityHelper.onConfigurationChanged(getActivity());

			if (orientation != configuration.orientation) {
				orientation = configuration.orientation;
				refreshList(true);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	/**
	 * Requires the host activity to be MainActivity and its application to be ApplicationContext;
	 * otherwise the casts throw.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
		mainActivity = (MainActivity) getActivity();

		appContext.analytics.trackScreen(Analytics.ScreenName.Home);

		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Inflating with a null parent means the layout_* attributes on the layout's root are not
	 * applied against any parent.
	 */
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.explore_channel_list, null);
	}

	/**
	 * The database is released before the superclass teardown.
	 */
	@Override
	public void onDestroy() {
		appContext.database.release();
		super.onDestroy();
	}

	/**
	 * The search menu item hands off to the activity's search; the superclass result is returned
	 * in every case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
			getActivity().onSearchRequested();
		}
		return super.onOptionsItemSelected(item);
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Cleared here and set again in onResume, so it is true only while the fragment is
		// resumed.
		appContext.isForeground = false;

		if (menuItem != null && menuItem.isActionViewExpanded()) {
			menuItem.collapseActionView();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The spinner is forced off after 1000 ms whether or not the search has finished. A new search
	 * starts only when none is running, so repeated pulls during a search do not queue more; the
	 * query is the trimmed text of the activity's search_edittext.
	 */
	@Override
	public void onRefresh() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(false);
			}
		}, 1000);

		// Get the data and update the UI
		if (searchTask == null || searchTask.getStatus() == BackgroundTask.Status.FINISHED) {
			ClearableEditText editText = getActivity().findViewById(R.id.search_edittext);
			searchTask = new SearchTask(editText.getText().toString().trim());
			searchTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		setMenuVisibility(true);

		appContext.isForeground = true;

		// Catches an orientation change that happened while the fragment was paused and rebuilds
		// the grid for it, as onConfigurationChanged does.
		if (orientation != getActivity().getResources().getConfiguration().orientation) {
			refreshList(true);
			orientation = getActivity().getResources().getConfiguration().orientation;
		}

		// Records this fragment's module id as the current module in settings.
		appContext.settings.setCurrentModuleId(moduleId);
	}

	/**
	 * The layout manager's state is stored under LIST_STATE_KEY, which onViewStateRestored reads
	 * back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (recyclerView != null && recyclerView.getLayoutManager() != null) {
			// Save list state
			listState = recyclerView.getLayoutManager().onSaveInstanceState();
			outState.putParcelable("LIST_STATE_KEY", listState);
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	@Override
	public void onDownMotionEvent() {
	}

	/**
	 * An upward gesture hides the toolbar and mini player, and a downward one shows them; the
	 * toolbar state is checked first so repeated gestures do not call hide or show again. The soft
	 * keyboard is hidden at the end of every gesture.
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		if (scrollState == ScrollState.UP) {
			if (mainActivity.isToolbarShown()) {
				mainActivity.hideToolbar(null);
				appContext.miniPlayer.hide();
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (!mainActivity.isToolbarShown()) {
				mainActivity.showToolbar(null);
				appContext.miniPlayer.show();
			}
		}
		InputMethodManager inputManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusedView = getActivity().getCurrentFocus();
		// If no view is focused there is no keyboard to hide
		if (focusedView != null) {
			inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	/**
	 * The restored state is applied when setupGrid next builds a layout manager.
	 */
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// Retrieve list state
			listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
		}
	}

	/**
	 * Width in dp is pixels divided by density. For example, 1080 px at density 3 gives 360dp and
	 * 3 columns, 1280 px at density 2 gives 640dp and 4, and 1800 px at density 2 gives 900dp and
	 * 6.
	 */
	public final void setupGrid() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float density = getResources().getDisplayMetrics().density;
		float dpWidth = outMetrics.widthPixels / density;
		isTablet = dpWidth >= 600;

		// 3 columns on phones
		int columnCount = 3;

		// 4/6 columns on tablets
		if (isTablet) {
			columnCount = 4;
			if (dpWidth >= 900) {
				columnCount = 6;
			}
		}

		// Number of columns
		GridLayoutManager manager = new GridLayoutManager(appContext, columnCount);

		final int tabletSpan = columnCount;
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			// Marker rows take tabletSpan on tablets and 3 on phones, which equals columnCount
			// there. Positions outside items, or a null items list, fall back to a single cell.
			@Override
			public int getSpanSize(int position) {
				// Header, group and search rows span the full width
				if (items != null && position >= 0 && position < items.size()) {
					ExploreItem item = items.get(position);
					if (item.type != null) {
						if (item.type.equals("_HEADER") || item.type.equals("_GROUP") || item.type.equals("_SEARCH")) {
							return isTablet ? tabletSpan : 3;
						}
					}
				}
				return 1;
			}
		});
		// The saved state is restored before the manager is attached, so the rebuilt grid keeps
		// its scroll position.
		if (listState != null) {
			manager.onRestoreInstanceState(listState);
		}
		recyclerView.setLayoutManager(manager);

		// removeDecoration
		removeItemDecorations();
	}

	/**
	 * Removes every decoration so that a rebuild does not stack spacing; refreshList adds its
	 * spacing decoration after calling setupGrid.
	 */
	public final void removeItemDecorations() {
		while (recyclerView.getItemDecorationCount() > 0) {
			recyclerView.removeItemDecorationAt(0);
		}

	}

	/**
	 * Get offset for the SwipeRefresh progress bar depending on the
	 * orientation
	 *
	 * @return offset
	 */
	public int getSwipeOffset() {
		// Converted from dp to pixels: 98dp in landscape and 106dp in any other orientation.
		int offset = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? DisplayUtils.dpToPx(appContext, 98.0F) : DisplayUtils.dpToPx(appContext,
				106.0F);
		return offset;
	}

	/**
	 * Resets the counter to zero however many refreshes were started, and stops the spinner if it
	 * is showing.
	 */
	public final void finishRefresh() {
		refreshCount = 0;
		if (swipeRefresh.isRefreshing()) {
			swipeRefresh.setRefreshing(false);
		}
	}

	/**
	 * A tap toggles the row. A long press on a Feed row opens the module if it is added, or
	 * otherwise shows a preview of the feed link.
	 */
	public final void setupItemClicks() {

		ItemClickSupport.addTo(recyclerView).setOnItemClickListener((parent, position, v) -> {
			toggleItem(position);
		});

		ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener((parent, position, v) -> {
			ExploreItem item = adapter.getItem(position);
			if (item.type.equals("Feed")) {
				if (item.isAdded) {
					mainActivity.openModule(item.type, item.moduleId, item.guid, true, true);
				} else {
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

					// The preview gets its link, title and images through arguments and replaces
					// the main content frame on the back stack, so Back returns here.
					// commitAllowingStateLoss lets the commit go through after state has been
					// saved, at the risk of the transaction being lost on restore.
					Fragment fragment = new FeedItemFragment();
					Bundle bundle = new Bundle();
					bundle.putString("DisplayType", "Preview");
					bundle.putString("PreviewLink", item.link);
					bundle.putString("PreviewTitle", item.title);
					bundle.putBoolean("HideTabStrip", true);
					bundle.putStringArrayList("PreviewImages", item.imageUrls);
					fragment.setArguments(bundle);
					fragment.setRetainInstance(true);

					ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out_instant);
					ft.addToBackStack("ContentFrameFragment");
					ft.replace(R.id.main_content_frame, fragment, "ContentFrameFragment");
					ft.commitAllowingStateLoss();
				}

			}
			// The long press is consumed for every row, including those that are not Feed rows.
			return true;
		});
	}

	public final void startRefresh() {
		// Counts each started refresh; finishRefresh sets the count back to zero.
		refreshCount++;
		swipeRefresh.setRefreshing(true);
	}

	/**
	 * Runs a new SearchTask for the given query; unlike onRefresh, it does not record the task in
	 * searchTask.
	 */
	public void search(String query) {
		new SearchTask(query).execute();
	}

	/**
	 * With updateExisting true, or with no layout manager, it saves the scroll state if a layout
	 * manager exists, then rebuilds the grid and adds a 3dp spacing decoration with no edge
	 * margin. The adapter is created only once, using the circle item layout when the icon shape
	 * setting is 1 and the square layout for any other value.
	 */
	public final void refreshList(boolean updateExisting) {
		// Check if fragment is already detached from the Activity
		if (getActivity() == null) {
			return;
		}

		if (updateExisting && recyclerView.getLayoutManager() != null) {
			// Save list state
			listState = recyclerView.getLayoutManager().onSaveInstanceState();
		}

		// Check if something is null
		if ((recyclerView.getLayoutManager() == null) || (updateExisting)) {
			setupGrid();
			int margin = DisplayUtils.dpToPx(appContext, 3.0F);
			int edgeMargin = DisplayUtils.dpToPx(appContext, 0.0F);
			// add item decoration here also
			GridSpacingDecoration gridSpacingDecoration = new GridSpacingDecoration(margin, edgeMargin, edgeMargin);
			recyclerView.addItemDecoration(gridSpacingDecoration);
		}

		if ((adapter == null) || (recyclerView.getAdapter() == null)) {
			if (adapter == null) {
				adapter = new ExploreChannelAdapter(appContext, this, new ArrayList<ExploreItem>(), (appContext.settings.getIconShape() == 1) ? R.layout.explore_home_list_item_circle
						: R.layout.explore_home_list_item_square);
			}
			if (recyclerView.getAdapter() == null && adapter != null) {
				recyclerView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Rows without a module id, which are the marker rows, are ignored. Otherwise the row is
	 * flipped and redrawn right away, and the database change follows in the background.
	 */
	public final void toggleItem(int pos) {
		ExploreItem item = adapter.getItem(pos);
		if (item.moduleId != null) {
			item.isAdded = !item.isAdded;
			adapter.updateItem(item);
			// Update in database (to enable/disable or insert feed)
			ToggleFeedTask toggleFeedTask = new ToggleFeedTask(item);
			toggleFeedTask.execute();
		}
	}

}
