/*
 * Shows a pageable list of feed items that have media enclosures, chosen by a FeedFilter, and
 * keeps each visible row's playback and download state current. onActivityCreated wires the
 * RecyclerView and starts a RefreshTask, which loads the first 50 rows and builds the adapter,
 * layout manager, spacing and click handlers. Scrolling to the end starts a LoadMoreTask, which
 * appends the next page of 50 at an offset of page times 50. Tap and long-press menus run
 * background toggle, delete and download tasks that write to the database and then refresh the
 * affected row. While the fragment is resumed, a main-thread runnable polls the download tracker
 * and the app's playing state every second.
 */
package com.wellaren.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MenuBottomSheetDialog;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Feed;
import com.wellaren.data.FeedItem;
import com.wellaren.exoplayer.DownloadTracker;
import com.wellaren.exoplayer.ExoDownLoadManger;
import com.wellaren.fragment.adapter.ExoMediaPlaylistAdapter;
import com.wellaren.metadata.MetadataModuleFeed;
import com.wellaren.view.ListSpacingDecoration;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;
import com.wellaren.view.observablescrollview.ObservableScrollViewCallbacks;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.las.ratitas.fans.R;

import core.common.navigation.BackPressHandler;
import lib.core.player.PlayerState;
import app.common.task.BackgroundTask;
import app.common.ui.ActivityHelper;
import app.common.util.DisplayUtils;
import app.common.util.ErrorLogger;
import app.common.widget.ItemClickSupport;
import lib.sheet.menu.view.BottomMenuView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ExoMediaPlaylistFragment extends Fragment implements BackPressHandler {
	private ApplicationContext app;

	protected ObservableScrollViewCallbacks scrollCallbacks;
	/**
	 * Set once a page comes back empty or short; LoadMoreTask then does no more queries until
	 * RefreshTask clears it.
	 */
	private boolean endReached;
	private BottomSheetBehavior<View> bottomSheet;

	private Parcelable listState;
	private GridLayoutManager layoutManager;
	private ExoMediaPlaylistAdapter adapter;
	private Hashtable<Long, Feed> feedMap;
	/**
	 * Index of the last page requested; RefreshTask resets it to 0 and LoadMoreTask pre-increments
	 * it, so the first load-more asks for offset 50.
	 */
	private int page;
	private LoadMoreTask loadMoreTask = null;
	private RefreshTask refreshTask;
	private EndlessRecyclerOnScrollListener scrollListener;
	private MainActivity mainActivity;
	private int lastScrollPosition;
	private FeedFilter filter;
	/**
	 * Both orientations stay -1 until onActivityCreated reads the configuration. Only orientation
	 * is updated by onConfigurationChanged; startOrientation keeps the value seen at start-up.
	 */
	private int startOrientation = -1;
	private int orientation = -1;
	private int spacing = 0;

	private ObservableRecyclerView recyclerView;
	private TextView emptyView;

	// While the page is resumed, the rows' playing and download state is polled about once a second.
	private final Handler pollHandler = new Handler(Looper.getMainLooper());
	/**
	 * poll.run is called directly from onResume, so the first update happens at once and each run
	 * queues the next one 1000 ms later. onPause removes the queued callback, which is the only
	 * thing that stops the loop.
	 */
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			updatePlayingState();
			pollHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * getView must already return the inflated layout, which holds once onActivityCreated runs.
	 * The view pool comes from the application object, so row views can be shared with other lists
	 * that use the same pool.
	 */
	void applyConfigChange() {
		View v = getView();

		recyclerView = v.findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		recyclerView.setScrollViewCallbacks(scrollCallbacks);
		recyclerView.setVerticalFadingEdgeEnabled(false);
		recyclerView.setRecycledViewPool(app.recycledViewPool);

		if (app.themeManager.isDarkTheme()) {
			v.findViewById(R.id.recycler_layout).setBackgroundColor(this.getResources().getColor(R.color.main_background_dark));
		} else {
			v.findViewById(R.id.recycler_layout).setBackgroundColor(this.getResources().getColor(R.color.main_background_light));
		}

		emptyView = v.findViewById(R.id.empty);
		if (app.themeManager.isDarkTheme()) {
			emptyView.setTextColor(this.getResources().getColor(R.color.theme_dark_footer));
		} else {
			emptyView.setTextColor(this.getResources().getColor(R.color.theme_light_footer));
		}

		// Each call starts a full reload. The adapter and layout are built when that task
		// finishes, not here.
		new RefreshTask().execute();
	}

	public void refreshList() {
		new RefreshTask().execute();
	}

	private void bindItemClicks() {
		// A tap marks the row read without opening it. A long press returns true to consume the
		// event and opens the bottom-sheet item menu.
		ItemClickSupport.addTo(recyclerView)
				.setOnItemClickListener((recyclerView, position, itemView) -> markItemRead(position));
		ItemClickSupport.addTo(recyclerView)
				.setOnItemLongClickListener((recyclerView, position, itemView) -> {
					showItemMenu(position);
					return true;
				});
	}

	/**
	 * Does nothing unless the player bottom sheet is expanded. bottomSheet is assigned in
	 * onActivityCreated, which runs before onResume first starts the poll. Only rows between the
	 * first and last visible positions are checked, and each change is sent with notifyItemChanged
	 * using the item as payload, so only those rows rebind.
	 */
	public void updatePlayingState() {
		if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
			DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
			GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
			if (gridLayoutManager == null) {
				return;
			}

			int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
			int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();

			//Update the visible item
			for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
				final FeedItem item = adapter.getItem(i);
				// Null entries are the empty slots RefreshTask inserts, and rows without a
				// non-negative id are skipped.
				if (item != null && item.getFeedItemId() != null && item.getFeedItemId() >= 0) {
					if (item.getEnclosureLink() != null && downloadTracker != null) {
						Download download = downloadTracker.getDownload(item.getMediaUrl());
						if (download != null) {
							// A row is notified only when the tracker's state or percentage
							// differs from the cached copy, so a stable download costs no rebind
							// on each tick.
							if (item.DownloadState != download.state || item.PercentDownloaded != download.getPercentDownloaded()) {
								item.DownloadState = download.state;
								item.PercentDownloaded = download.getPercentDownloaded();
								adapter.notifyItemChanged(i, item);
							}
						} else {
							// With no download in the tracker, a row whose cached state is neither
							// -2 nor -1 is set to -1 and rebound once. Rows already at -2 or -1
							// are left untouched.
							if (item.DownloadState != -2 && item.DownloadState != -1) {
								item.DownloadState = -1;
								adapter.notifyItemChanged(i, item);
							}
						}
					}

					// The row is notified when its isPlaying flag disagrees with whether its id is
					// the app's playing id. The flag itself is not changed here.
					if ((!item.isPlaying && item.getFeedItemId().equals(app.playingFeedItemId)) || (item.isPlaying && !item.getFeedItemId().equals(app.playingFeedItemId))) {
						adapter.notifyItemChanged(i, item);
					}

					if (item.isPlaying && item.getFeedItemId().equals(app.playingFeedItemId) && item.playState != app.playbackState) {
						item.playState = app.playbackState;
						adapter.notifyItemChanged(i, item);
					}

					// The playing row's play state is also synced whenever the playing id matches
					// the player's active id.
					if (item.getFeedItemId().equals(app.playingFeedItemId) && app.playingFeedItemId.longValue() == PlayerState.activeItemId && item.playState != app.playbackState) {
						item.playState = app.playbackState;
						adapter.notifyItemChanged(i, item);
					}
				}
			}
		}
	}

	private int mapPosition(int position) {
		return position;
	}

	private FeedItem getItemAt(int position) {
		return adapter.getItem(position);
	}

	/**
	 * Does nothing until setupAdapter has created a layout manager. Each new listener is bound to
	 * the current layoutManager, so after a rebuild paging follows the new grid.
	 */
	private void addEndlessScroll() {
		if (layoutManager != null) {
			// The listener of an earlier layout manager goes, so listeners do not pile up.
			recyclerView.removeOnScrollListener(scrollListener);
			scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {

				@Override
				public void onLoadMore(int currentPage) {
					// A new page is requested only when no task exists or the last one is pending
					// or finished. This stops rapid scroll events from starting two loads that
					// would both increment page.
					if (loadMoreTask == null || loadMoreTask.getStatus() == BackgroundTask.Status.PENDING || loadMoreTask.getStatus() == BackgroundTask.Status.FINISHED) {
						loadMoreTask = new LoadMoreTask();
						loadMoreTask.execute();
					}
				}
			};
			recyclerView.addOnScrollListener(scrollListener);
		}
	}

	/**
	 * setupAdapter adds a spacing decoration on every call. Removing all existing decorations
	 * first keeps the offsets from adding up.
	 */
	private void clearItemDecorations() {
		while (recyclerView.getItemDecorationCount() > 0) {
			recyclerView.removeItemDecorationAt(0);
		}
	}

	/**
	 * Side offset for each row, converted from dp. Example: inside a DownloadTabFragment in
	 * landscape this is 98 dp on each side. In any other parent in portrait it is 60 dp.
	 */
	private int computeSpacing() {
		if (getParentFragment() instanceof DownloadTabFragment) {
			return orientation == Configuration.ORIENTATION_LANDSCAPE ? DisplayUtils.dpToPx(app, 98.0f) : DisplayUtils.dpToPx(app, 106.0f);
		}
		return orientation == Configuration.ORIENTATION_LANDSCAPE ? DisplayUtils.dpToPx(app, 52.0f) : DisplayUtils.dpToPx(app, 60.0f);
	}

	/**
	 * The three toggle helpers only start a task and log a failure to start it. The row is looked
	 * up by position later, in the task's onPreExecute.
	 */
	private void toggleStarInBackground(int position) {
		try {
			new StarToggleTask(position).execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void togglePlayedInBackground(int position) {
		try {
			new PlayedToggleTask(position).execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	private void toggleReadInBackground(int position) {
		try {
			new ReadToggleTask(position).execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * The in-memory deleted flag is set before the task starts, so a second delete request for the
	 * same row returns here and no duplicate task is started.
	 */
	public void deleteItem(int position) {
		FeedItem feedItemEntry = getItemAt(position);
		if (feedItemEntry == null) {
			return;
		}

		if (!feedItemEntry.getIsDeleted()) {
			feedItemEntry.setIsDeleted(true);

			new DeleteTask(feedItemEntry, true).execute();
		}
	}


	/**
	 * With showUndo true, the row is marked deleted and dropped from the adapter, and a snackbar
	 * offers undo. Undo runs a second DeleteTask with showUndo false, which passes false to
	 * setFeedItemDeleted and then reloads the whole list instead of reinserting the row.
	 */
	private class DeleteTask extends BackgroundTask<Void, Void, Void> {

		private FeedItem item;
		private final boolean showUndo;

		public DeleteTask(FeedItem item,boolean showUndo) {
			this.item = item;
			this.showUndo = showUndo;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			prepareLoad();
		}

		@Override
		public Void doInBackground(Void... params) {
			try {

				MetadataModuleFeed mfeed = app.metadata.moduleFeeds.get(item.getFeed().getFeedId());

				// The database write is skipped when the feed's module metadata forbids deletion.
				// onPostExecute still removes the row from the adapter.
				if (mfeed == null || mfeed.IsAllowDelete) {
					app.database.setFeedItemDeleted(item,showUndo);
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(showUndo) {
				adapter.removeItem(item);

				// The snackbar stays for 6000 ms and always reports a count of one, since each
				// task handles a single item.
				Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_coordinator_layout), "" + 1 + " " + getResources().getString(R.string.deleted), 6000);
				app.themeManager.applySnackbarStyle(snackbar);
				snackbar.setAction(R.string.undo,  view -> new ExoMediaPlaylistFragment.DeleteTask(item,false).execute());
				snackbar.show();
			} else {
				refreshList();
			}

			finishUpdate();
			mainActivity.updateCounters();
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Read state is changed on the shared FeedItem instance and persisted through the item
	 * manager. The row is not rebound here.
	 */
	private void markItemRead(final int position) {
		FeedItem feedItemEntry = adapter.getItem(position);

		if (feedItemEntry == null) {
			return;
		}

		feedItemEntry.setIsRead(true);

		app.itemManager.updateReadState(feedItemEntry);
	}

	/**
	 * With no existing download, starts one keyed by the item id as a string. collectDownloadIds
	 * later parses that key back into a Long. With an existing download, opens a bottom-sheet menu
	 * whose entries depend on the download state.
	 */
	private void showDownloadMenu(int position) {

		final FeedItem feedItem = getItemAt(position);
		if (feedItem == null) return;

		try {
			if (ExoDownLoadManger.getSingle() == null)
				return;
			DownloadTracker downloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
			Download download = downloadTracker.getDownload(feedItem.getMediaUrl());
			if (download == null) {
				downloadTracker.download(getFragmentManager(), feedItem.getFeedItemId().toString(), feedItem.getTitle(), feedItem.getMediaUrl(), "mp4", new DefaultRenderersFactory(getContext()));
				adapter.refreshItem(feedItem);
			} else {
				//download menu
				int themeRes = app.themeManager.isDarkTheme() ? R.style.BottomSheetDialogDark : R.style.BottomSheetDialogLight;
				final MenuBottomSheetDialog menuDialog = new MenuBottomSheetDialog(getActivity(), themeRes);
				final BottomMenuView view = new BottomMenuView(getActivity(), BottomMenuView.Layout.LIST, null, new BottomMenuView.MenuClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// dismiss bottom dialog
						if (menuDialog.isShowing()) {
							menuDialog.dismiss();
						}
						if (item.getItemId() == R.id.menu_delete) {
							app.itemManager.removeDownload(feedItem);
							adapter.refreshItem(feedItem);
							return true;
						} else if (item.getItemId() == R.id.menu_resume) {
							app.itemManager.resumeDownload(feedItem);
							adapter.refreshItem(feedItem);
							return true;
						} else if (item.getItemId() == R.id.menu_pause) {
							app.itemManager.pauseDownload(feedItem);
							adapter.refreshItem(feedItem);
						}
						return true;
					}
				}, app.themeManager.isDarkTheme());
				List<Integer> excludeMenuList = new ArrayList<>();
				// Menu entries are hidden by state: a running download hides resume, and a failed,
				// stopped or queued one hides pause. A completed one hides both, leaving only
				// delete.
				if (download.state == Download.STATE_DOWNLOADING) {
					excludeMenuList.add(R.id.menu_resume);
				}
				if (download.state == Download.STATE_FAILED || download.state == Download.STATE_STOPPED || download.state == Download.STATE_QUEUED) {
					excludeMenuList.add(R.id.menu_pause);
				}

				if (download.state == Download.STATE_COMPLETED) {
					excludeMenuList.add(R.id.menu_resume);
					excludeMenuList.add(R.id.menu_pause);
				}
				view.inflateMenu(R.menu.podcast_download_context_menu, excludeMenuList);

				if (app.themeManager.isDarkTheme()) {
					view.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
				} else {
					view.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
				}

				// Skipping the collapsed state and expanding on show makes the whole menu appear
				// at once instead of half-height first.
				menuDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						BottomSheetDialog d = (BottomSheetDialog) dialog;
						FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
						BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
						behavior.setSkipCollapsed(true);
						behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
					}
				});

				menuDialog.setContentView(view);
				menuDialog.setCanceledOnTouchOutside(true);
				menuDialog.setCancelable(true);
				menuDialog.show();
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Every branch of the click listener dismisses the dialog first and then acts on the row at
	 * the position captured when the menu opened. If the adapter changes while the menu is open,
	 * that position can point to a different row.
	 */
	private void showItemMenu(final int position) {

		final FeedItem feedItem = adapter.getItem(position);
		if (feedItem == null) return;

		//context menu
		int themeRes = app.themeManager.isDarkTheme() ? R.style.BottomSheetDialogDark : R.style.BottomSheetDialogLight;
		final MenuBottomSheetDialog menuDialog = new MenuBottomSheetDialog(getActivity(), themeRes);
		final BottomMenuView view = new BottomMenuView(getActivity(), BottomMenuView.Layout.LIST, null, new BottomMenuView.MenuClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// dismiss bottom dialog
				if (menuDialog.isShowing()) {
					menuDialog.dismiss();
				}
				if (item.getItemId() == R.id.feeditem_context_menu_toggle_star) {
					toggleStarInBackground(position);
					return true;
				} else if (item.getItemId() == R.id.feeditem_context_menu_toggle_read) {
					toggleReadInBackground(position);
					return true;
				} else if (item.getItemId() == R.id.feeditem_context_menu_toggle_played) {
					togglePlayedInBackground(position);
					return true;
				} else if (item.getItemId() == R.id.menu_media_download) {
					showDownloadMenu(position);
					return true;
				} else if (item.getItemId() == R.id.menu_delete) {
					app.itemManager.removeDownload(feedItem);
					adapter.refreshItem(feedItem);
					return true;
				} else if (item.getItemId() == R.id.menu_resume) {
					app.itemManager.resumeDownload(feedItem);
					adapter.refreshItem(feedItem);
					return true;
				} else if (item.getItemId() == R.id.menu_pause) {
					app.itemManager.pauseDownload(feedItem);
					adapter.refreshItem(feedItem);
					return true;
				} else if (item.getItemId() == R.id.feeditem_context_menu_delete) {
					deleteItem(position);
					return true;
				}

				return true;
			}
		}, app.themeManager.isDarkTheme());
		List<Integer> excludeMenuList = new ArrayList<Integer>();
		// When the download manager has no instance the method returns before the dialog is shown,
		// so the long press has no visible effect.
		if (ExoDownLoadManger.getSingle() == null)
			return;
		Download download = ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownload(feedItem.getMediaUrl());

		// With no download, the resume, pause and delete entries are hidden. With a download, the
		// entry that starts one is hidden and the rest follow the same state rules as the download
		// menu.
		if (download == null) {
			excludeMenuList.add(R.id.menu_resume);
			excludeMenuList.add(R.id.menu_pause);
			excludeMenuList.add(R.id.menu_delete);
		} else {
			excludeMenuList.add(R.id.menu_media_download);
			if (download.state == Download.STATE_DOWNLOADING) {
				excludeMenuList.add(R.id.menu_resume);
			}
			if (download.state == Download.STATE_FAILED || download.state == Download.STATE_STOPPED || download.state == Download.STATE_QUEUED) {
				excludeMenuList.add(R.id.menu_pause);
			}
			if (download.state == Download.STATE_COMPLETED) {
				excludeMenuList.add(R.id.menu_resume);
				excludeMenuList.add(R.id.menu_pause);
			}
		}

		view.inflateMenu(R.menu.media_playlist_context_menu, excludeMenuList);

		if (app.themeManager.isDarkTheme()) {
			view.setBackgroundResource(R.drawable.menu_bottom_sheet_dark);
		} else {
			view.setBackgroundResource(R.drawable.menu_bottom_sheet_light);
		}

		menuDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				BottomSheetDialog d = (BottomSheetDialog) dialog;
				FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
				BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
				behavior.setSkipCollapsed(true);
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		});

		menuDialog.setContentView(view);
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.setCancelable(true);
		menuDialog.show();

	}

	/**
	 * Must be called before onActivityCreated: RefreshTask returns early while the filter is null,
	 * and the callbacks are read when the RecyclerView is set up.
	 */
	public void setCallbacksAndFilter(ObservableScrollViewCallbacks scrollCallbacks, FeedFilter filter) {
		this.scrollCallbacks = scrollCallbacks;
		this.filter = filter;
	}



	/**
	 * The row is resolved on the UI thread in onPreExecute. doInBackground then works on that same
	 * instance, so the in-memory flags and the database agree when the row is refreshed.
	 */
	private class StarToggleTask extends BackgroundTask<Void, Void, Void> {

		private FeedItem item;
		private int position;

		public StarToggleTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			prepareLoad();
			try {
				item = getItemAt(position);
				if (item == null)
					return;

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				if (item == null) {
					return null;
				}

				// Toggle
				if (item.getIsStar()) {
					item.setIsStar(false);

					app.database.setFeedItemStar(item.getFeedItemId(), false);
				} else {
					item.setIsStar(true);

					app.database.setFeedItemStar(item.getFeedItemId(), true);

					// Only starring can clear the read flag, and only when that setting is on.
					// Removing a star leaves read state as it is.
					if (app.settings.isMarkUnreadOnStar()) {
						item.setIsRead(false);

						app.database.setFeedItemRead(item, false);
					}
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			finishUpdate();

			adapter.refreshItem(item);
		}
	}

	/**
	 * Cycles an item between played and not played through its playback position and read flag.
	 * Example: duration 3600 and position 1200 sets the position to 3600 and marks it read, and
	 * the next toggle resets it to 0 and unread. With no duration, position 0 becomes 1 and read,
	 * and the next toggle returns it to 0 and unread.
	 */
	private class PlayedToggleTask extends BackgroundTask<Void, Void, Void> {

		private FeedItem item;
		private int position;

		public PlayedToggleTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			prepareLoad();
			try {
				item = getItemAt(position);
				if (item == null)
					return;

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// Toggle
				if (item.getEnclosureCurrentPosition() != null && item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0 && item.getEnclosureDuration().equals(item.getEnclosureCurrentPosition())) {
					if (item.getIsRead()) {
						item.setIsRead(false);
						app.database.setFeedItemRead(item, false);
					}

					item.setEnclosureCurrentPosition(0);
					app.database.setEnclosurePosition(item.getFeedItemId(), 0);
				} else {
					if (item.getEnclosureDuration() != null && item.getEnclosureDuration() != 0) {
						item.setEnclosureCurrentPosition(item.getEnclosureDuration());
						if (!item.getIsRead()) {
							item.setIsRead(true);
							app.database.setFeedItemRead(item, true);
						}
					} else if (item.getEnclosureCurrentPosition() != null && item.getEnclosureCurrentPosition() > 0) {
						item.setEnclosureCurrentPosition(0);
						if (item.getIsRead()) {
							item.setIsRead(false);
							app.database.setFeedItemRead(item, false);
						}
					} else {
						item.setEnclosureCurrentPosition(1);
						if (!item.getIsRead()) {
							item.setIsRead(true);
							app.database.setFeedItemRead(item, true);
						}
					}
					// One write covers all three non-played branches, including the one that only
					// reset the position to 0.
					app.database.setEnclosurePosition(item.getFeedItemId(), item.getEnclosureCurrentPosition());
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			finishUpdate();

			adapter.refreshItem(item);
		}
	}

	/**
	 * Flips the read flag in memory and in the database. Unlike the other toggles, it also asks
	 * the main activity to update its counters, since unread totals change.
	 */
	private class ReadToggleTask extends BackgroundTask<Void, Void, Void> {

		private FeedItem item;
		private int position;

		public ReadToggleTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			prepareLoad();
			try {
				item = getItemAt(position);
				if (item == null)
					return;

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// Toggle
				if (item.getIsRead()) {
					item.setIsRead(false);
					app.database.setFeedItemRead(item, false);
				} else {
					item.setIsRead(true);

					app.database.setFeedItemRead(item, true);
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {

			finishUpdate();

			adapter.refreshItem(item);

			mainActivity.updateCounters();
		}
	}

	/**
	 * Passing createAdapter false keeps the current adapter and rebuilds only the layout manager,
	 * scroll listener, decorations and click handlers. Any branch here leaves numColumns at 1.
	 */
	private void setupAdapter(boolean createAdapter, List<FeedItem> items, boolean notify) {
		int numColumns = 1;

		if (startOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Calculate the number of columns according to the screen width
			Display display = getActivity().getWindowManager().getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			float screenWidthDp = displayMetrics.widthPixels / getResources().getDisplayMetrics().density;
			if (screenWidthDp > 600) {
				numColumns = 1;
			}
		}

		if (createAdapter) {
			// Notes are shown in every list except History.
			boolean showNotes = this.filter != FeedFilter.History;

			adapter = new ExoMediaPlaylistAdapter(
					app,
					items,
					null,
					feedMap,
					R.layout.feeditem_list_item_classic_playlist,
					DisplayUtils.dpToPx(app, spacing / 2.0f),
					false,
					true,
					showNotes);
		}

		// The endless listener must be created after the new layout manager, because
		// addEndlessScroll binds it to whatever layoutManager holds at that moment.
		layoutManager = new GridLayoutManager(app, numColumns);
		addEndlessScroll();
		recyclerView.setLayoutManager(layoutManager);
		clearItemDecorations();
		int sideOffset = computeSpacing();
		recyclerView.addItemDecoration(new ListSpacingDecoration(spacing, sideOffset, sideOffset));
		bindItemClicks();
	}

	/**
	 * Reloads the first page for the current filter, refreshes the shared feed map and then either
	 * builds the adapter or swaps its items. The empty view is hidden while loading and shown
	 * again only if the result has no rows.
	 */
	private class RefreshTask extends BackgroundTask<Void, Void, Void> {
		private List<FeedItem> items;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			emptyView.setVisibility(View.GONE);

		}

		@Override
		public Void doInBackground(Void... params) {
			try {

				if (filter == null) {
					return null;
				}

				// Resetting these lets a new filter or a refresh page again from the start after an
				// earlier list reached its end.
				endReached = false;
				page = 0;
				switch (filter) {
					case All:
						// Every filter requires an enclosure link and excludes deleted items, and
						// every query asks for at most 50 rows from offset 0. Video and Audio also
						// match the enclosure type by substring.
						items = app.database.getFeedItems("EnclosureLink is not null AND IsDeleted = 0", 50, 0, false);
						break;
					case Video:
						items = app.database.getFeedItems("EnclosureLink is not null AND EnclosureType LIKE '%video%' AND IsDeleted = 0", 50, 0, false);
						break;
					case Audio:
						items = app.database.getFeedItems("EnclosureLink is not null AND EnclosureType LIKE '%audio%' AND IsDeleted = 0", 50, 0, false);
						break;
					case Channel:
						// With no feed selected, the Channel list is empty rather than unfiltered.
						if (app.selectedFeedId != null) {
							items = app.database.getFeedItemsByFeed("EnclosureLink is not null AND IsDeleted = 0", app.selectedFeedId, 50, 0, false);
						} else {
							items = new ArrayList<>();
						}
						break;
					case Favorite:
						items = app.database.getFeedItems("EnclosureLink is not null AND IsStar = 1 AND IsDeleted = 0", 50, 0, false);
						break;
					case Download:
						// The Download filter keeps only items whose ids appear among the
						// tracker's download requests.
						items = app.database.getFeedItemsByIds("EnclosureLink is not null AND IsDeleted = 0", 50, 0, collectDownloadIds(), false);
						break;
					case History:
						items = app.database.getPlayedFeedItems("EnclosureLink is not null AND PlayDate IS NOT NULL AND IsDeleted = 0", 50, 0);
						break;
				}

				List<Feed> feeds = app.database.getFeeds();
				app.metadata.feeds = feeds;
				// feedMap is created once and passed to the adapter when it is built, so later
				// refreshes fill the same map the adapter holds.
				if (feedMap == null)
					feedMap = new Hashtable<Long, Feed>();
				if (feeds != null) {
					for (Feed feed : feeds) {
						feedMap.put(feed.getFeedId(), feed);
					}
				} else {
					feedMap.clear();
				}

				// Insert empty slots, the first after the first item and then after every eight items
				for (int i = 1; i < items.size(); i = i + 9) {
					items.add(i, null);
				}

			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The adapter is rebuilt when the RecyclerView has none attached, as on the first
				// load. Otherwise the items are swapped and the scroll listener's counters are
				// reset so paging starts over with the new list.
				if (adapter == null || recyclerView.getAdapter() == null) {
					setupAdapter(true, items, false);
				} else {
					adapter.setItems(items);
					scrollListener.resetState();
				}
				if (adapter.getItemCount() == 0) {
					recyclerView.setVisibility(View.GONE);
				} else {
					if (recyclerView.getAdapter() == null) {
						recyclerView.setAdapter(adapter);
					}
					recyclerView.setVisibility(View.VISIBLE);
				}


				emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			refreshTask = null;
		}
	}

	/**
	 * Converts each download request id back into a feed item id with Long.valueOf. A non-numeric
	 * id throws, and inside RefreshTask that exception is caught and logged.
	 */
	private List<Long> collectDownloadIds() {
		List<Long> listId = new ArrayList<>();
		for (Map.Entry<Uri, Download> entry : ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownloads().entrySet()) {
			Download download = entry.getValue();
			if (download != null && download.request != null)
				listId.add(Long.valueOf(download.request.id));
		}
		return listId;
	}

	private class LoadMoreTask extends BackgroundTask<Void, Void, Void> {
		private List<FeedItem> items;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// page is incremented before the guard, so it also advances on calls that end up
				// doing no query.
				page++;
				if (adapter == null || endReached) {
					return null;
				}

				switch (filter) {
					case All:
						items = app.database.getFeedItems("EnclosureLink is not null AND IsDeleted = 0", 50, page * 50L, false);
						break;
					case Video:
						items = app.database.getFeedItems("EnclosureLink is not null AND EnclosureType LIKE '%video%' AND IsDeleted = 0", 50, page * 50L, false);
						break;
					case Audio:
						items = app.database.getFeedItems("EnclosureLink is not null AND EnclosureType LIKE '%audio%' AND IsDeleted = 0", 50, page * 50L, false);
						break;
					case Channel:
						items = app.database.getFeedItemsByFeed("EnclosureLink is not null AND IsDeleted = 0", app.selectedFeedId, 50, page * 50L, false);
						break;
					case Favorite:
						items = app.database.getFeedItems("EnclosureLink is not null AND IsStar = 1 AND IsDeleted = 0", 50, page * 50L, false);
						break;
					case Download:
						items = app.database.getFeedItemsByIds("EnclosureLink is not null AND IsDeleted = 0", 50, page * 50L, collectDownloadIds(), false);
						break;
					case History:
						items = app.database.getPlayedFeedItems("EnclosureLink is not null AND PlayDate IS NOT NULL AND IsDeleted = 0", 50, page * 50L);
						break;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				if (items == null || items.size() == 0) {
					endReached = true;

				} else {

					// A page shorter than the 50-row limit is taken as the last one. Example: 37
					// rows are appended and endReached is set, so no more queries run until the
					// next refresh.
					if(items.size() < 50) { // 50 = query limit
						endReached = true;
					}

					adapter.addItems(items);

					lastScrollPosition = adapter.getItemCount();
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * Update Item
	 */
	public void updateItem(final FeedItem feedItem) {
		// Scans the adapter for the first row with the same id, copies the changes onto that row's
		// instance and notifies only that position. An item that is not loaded is ignored.
		if (feedItem == null || feedItem.getFeedItemId() == null || adapter == null) {
			return;
		}

		for (int i = 0; i < adapter.getItemCount(); i++) {
			FeedItem item = adapter.getItem(i);
			if (item != null && item.getFeedItemId() != null && item.getFeedItemId().equals(feedItem.getFeedItemId())) {
				item.applyChange(feedItem);
				adapter.notifyItemChanged(i, item);
				break;
			}
		}

	}

	/**
	 * Picks which query RefreshTask and LoadMoreTask run. Channel depends on the app's selected
	 * feed id, and Download depends on the ids held by the download tracker.
	 */
	public enum FeedFilter {All,Video, Audio, Channel, Favorite, Download, History }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {

			// orientation is read before the views are set up, because computeSpacing uses it when
			// the refresh builds the layout. A failure anywhere here is logged, and the fragment
			// stays unconfigured.
			orientation = getActivity().getResources().getConfiguration().orientation;

			bottomSheet = BottomSheetBehavior.from(getActivity().findViewById(R.id.bottom_sheet_frame));

			applyConfigChange();

			startOrientation = getActivity().getResources().getConfiguration().orientation;

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}


	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {

			ActivityHelper.onConfigurationChanged(this.getActivity());
			// Only the stored orientation changes here. The new spacing takes effect the next time
			// setupAdapter runs.
			if (orientation != newConfig.orientation) {
				orientation = newConfig.orientation;
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		try {
			mapPosition(info.position);

			if (item.getItemId() == R.id.feeditem_context_menu_toggle_star) {
				return true;
			} else if (item.getItemId() == R.id.feeditem_context_menu_toggle_read) {
				return true;
			} else if (item.getItemId() == R.id.feeditem_context_menu_goto_channel) {
				return true;
			} else if (item.getItemId() == R.id.feeditem_context_menu_delete) {
				return true;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both casts assume the host activity is MainActivity and its application is
		// ApplicationContext. Any other host throws a ClassCastException here.
		app = ((ApplicationContext) getActivity().getApplicationContext());

		mainActivity = (MainActivity) getActivity();

		page = 0;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.recycler_list, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		pollHandler.removeCallbacks(poll);
	}

	@Override
	public void onResume() {
		super.onResume();

		// listState comes from onViewStateRestored. It is applied only if a layout manager already
		// exists when the fragment resumes.
		if (listState != null && layoutManager != null) {
			layoutManager.onRestoreInstanceState(listState);
		}

		poll.run();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (layoutManager != null) {
			// The layout manager's scroll state is saved under the same key that
			// onViewStateRestored reads back.
			listState = layoutManager.onSaveInstanceState();
			outState.putParcelable("LIST_STATE_KEY", listState);
		}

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
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Restore list state
		if (savedInstanceState != null) {
			listState = savedInstanceState
					.getParcelable("LIST_STATE_KEY");
		}
	}

	private void finishUpdate() {

	}

	private void prepareLoad() {
	}

	public void handleEvent(OnEventListener listener) {

	}

	public interface OnEventListener {
	}

}
