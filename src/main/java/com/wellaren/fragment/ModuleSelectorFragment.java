/*
 * Shows a bottom sheet with a grid of the app's modules, where tapping a module flips its
 * selection and the chosen items are passed to an OnSelectionListener. onCreate fetches the
 * application context and onActivityCreated wires up the views and starts LoadModulesTask. That
 * task reads modules and feeds from the database in the background, then filters and orders them
 * into ModuleItem rows placed between a leading group row and a trailing header row. onPostExecute
 * stores those rows and calls refreshList, which builds the grid and adapter before handing the
 * rows to the adapter. Callers set moduleTypes, multiSelect and the listener before the sheet is
 * shown.
 */
package com.wellaren.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Feed;
import com.wellaren.data.Module;
import com.wellaren.fragment.adapter.ModuleSelectorAdapter;
import com.wellaren.metadata.MetadataModule;
import com.wellaren.view.FButton;
import com.wellaren.view.GridSpacingDecoration;
import com.wellaren.view.observablescrollview.ObservableRecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.las.ratitas.fans.R;

import app.common.ui.ActivityHelper;
import app.common.task.BackgroundTask;
import app.common.core.ModuleNameFormatter;
import app.common.util.DisplayUtils;
import app.common.util.ErrorLogger;
import app.common.widget.ItemClickSupport;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ModuleSelectorFragment extends BottomSheetDialogFragment {

	public ObservableRecyclerView recyclerView;
	public ModuleSelectorAdapter adapter;
	/**
	 * Assigned in onCreate, and read by every later callback, so nothing that uses it may run
	 * before onCreate.
	 */
	public ApplicationContext appContext;
	public boolean tablet;
	/**
	 * The rows currently shown, including the group and header rows; the span lookup in setupGrid
	 * reads it by adapter position.
	 */
	public List<ModuleItem> items;
	/**
	 * Starts at -1 so it matches no real orientation until onActivityCreated records the current
	 * one.
	 */
	public int orientation = -1;
	/**
	 * Scroll state of the grid's layout manager, saved across rotations and instance-state saves
	 * and applied the next time setupGrid builds a manager.
	 */
	public Parcelable listState;
	public List<Module> modules = null;
	/**
	 * Feed per module id, rebuilt on each load so that module rows can offer the feed's image and
	 * favicon URLs.
	 */
	public Hashtable<Long, Feed> feedMap;
	public List<String> moduleTypes;
	public FButton selectButton;
	public boolean multiSelect = false;

	public interface OnSelectionListener {
		void onSelectionChanged(List<ModuleItem> modules);
	}

	public OnSelectionListener listener;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			View v = this.getView();

			View selectFrame = v.findViewById(R.id.module_selector_select_frame);
			// The select button is only reachable in multi-select mode; single-select reports on
			// dismissal instead.
			selectFrame.setVisibility(multiSelect ? View.VISIBLE : View.GONE);

			orientation = getActivity().getResources().getConfiguration().orientation;

			recyclerView = v.findViewById(R.id.home_recycler);
			recyclerView.setHasFixedSize(true);
			setupItemClick();
			recyclerView.setVerticalFadingEdgeEnabled(false);

			if (appContext.themeManager.isDarkTheme()) {
				View view = v.findViewById(R.id.home_list_layout);
				view.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
			} else {
				View view = v.findViewById(R.id.home_list_layout);
				view.setBackgroundColor(getResources().getColor(R.color.card_background_light));
			}

			selectButton = v.findViewById(R.id.module_selector_select);
			selectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The select button always closes the sheet, but it reports the selection only
					// when multiSelect is on and the list has loaded.
					if (multiSelect && listener != null && adapter != null) {
						listener.onSelectionChanged(adapter.getItems());
					}
					ModuleSelectorFragment.this.dismiss();
				}
			});

			// On this first run the adapter is still null, so the task's onPreExecute does nothing
			// and the grid is built later by refreshList in onPostExecute.
			new LoadModulesTask().execute();

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			ActivityHelper.onConfigurationChanged(getActivity());
			if (orientation != newConfig.orientation) {
				orientation = newConfig.orientation;
				refreshList(true);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
		// The sheet is opened fully expanded, skips the collapsed state and cannot be dragged, so
		// a swipe cannot move it to a half-open position.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
				FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
				BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
				behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
				behavior.setSkipCollapsed(true);
				behavior.setHideable(true);
				behavior.setDraggable(false);
			}
		});
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated without a parent because the dialog supplies the container for
		// the sheet.
		return inflater.inflate(R.layout.module_selector_list, null);
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		// In single-select mode the selection is reported on any dismissal once the list has
		// loaded. In multi-select mode it is reported only through the select button.
		if (!multiSelect) {
			if (listener != null && adapter != null) {
				listener.onSelectionChanged(adapter.getItems());
			}
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Shares a foreground flag on the application context with the rest of the app; onResume
		// sets it back.
		appContext.isForeground = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		setMenuVisibility(true);
		appContext.isForeground = true;
		// This catches rotations that happened while paused and rebuilds the grid for them, as
		// onConfigurationChanged does.
		if (orientation != getActivity().getResources().getConfiguration().orientation) {
			refreshList(true);
			orientation = getActivity().getResources().getConfiguration().orientation;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save list state
		if (recyclerView != null && recyclerView.getLayoutManager() != null) {
			// The layout manager's state is what keeps the scroll position when the fragment is
			// recreated.
			listState = recyclerView.getLayoutManager().onSaveInstanceState();
			savedInstanceState.putParcelable("LIST_STATE_KEY", listState);
		}
	}

	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// Retrieve list state
			listState = savedInstanceState.getParcelable("LIST_STATE_KEY");
		}
	}

	/**
	 * Removes decorations one at a time from index 0 until none remain, so that refreshList can
	 * add a single spacing decoration without stacking copies on each rebuild.
	 */
	public final void clearItemDecorations() {
		while (recyclerView.getItemDecorationCount() > 0) {
			recyclerView.removeItemDecorationAt(0);
		}
	}

	/**
	 * Chooses the column count from the screen width in dp: 3 by default, 4 from 600dp and 6 from
	 * 900dp. For example, 1080 pixels at density 2.625 is about 411dp, which gives 3 columns and
	 * tablet false, while 1600 pixels at density 1.5 is about 1066dp, which gives 6.
	 */
	public final void setupGrid() {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = getResources().getDisplayMetrics().density;
		float dpWidth = outMetrics.widthPixels / density;

		tablet = (dpWidth >= 600);
		int columns = 3;
		if (dpWidth >= 600) {
			columns = 4;
		}
		if (dpWidth >= 900) {
			columns = 6;
		}
		final int tabletColumns = columns;

		GridLayoutManager gridLayoutManager = new GridLayoutManager(appContext, tablet ? tabletColumns : 3);

		// Header, group and search rows span the full width
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if (items == null || position < 0 || position >= items.size()) {
					return 1;
				}
				ModuleItem moduleItem = items.get(position);
				if (moduleItem.type != null && (moduleItem.type.equals("_HEADER") || moduleItem.type.equals("_GROUP") || moduleItem.type.equals("_SEARCH"))) {
					// Full-row types take all columns so that they act as separators between
					// module tiles.
					return tablet ? tabletColumns : 3;
				}
				return 1;
			}
		});

		// Restoring before attaching the manager lets the new grid open at the saved scroll
		// position after a rotation.
		if (listState != null)
			gridLayoutManager.onRestoreInstanceState(listState);
		recyclerView.setLayoutManager(gridLayoutManager);
		clearItemDecorations();
	}

	public final void setupItemClick() {
		ItemClickSupport.addTo(recyclerView).setOnItemClickListener((view, position, itemView) -> {
			// Each tap flips selection; in single-select mode nothing here limits how many items
			// are selected at once.
			toggleItem(position);
		});
	}

	/**
	 * Builds the row list off the main thread; the work is wrapped in a try so that a failure is
	 * logged, and onPostExecute then applies whatever result was produced, possibly null.
	 */
	public class LoadModulesTask extends BackgroundTask<Void, Void, Void> {
		public List<ModuleItem> result;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Only acts when an adapter already exists but is not attached, which does not happen
			// on the first load.
			if (recyclerView.getAdapter() == null && adapter != null) {
				recyclerView.setAdapter(adapter);
				if (recyclerView.getLayoutManager() == null) {
					setupGrid();
				}
			}
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				List<Module> allModules = appContext.database.getModules();
				List<Feed> feeds = appContext.database.getFeeds();
				if (feedMap == null) {
					feedMap = new Hashtable<>();
				} else {
					feedMap.clear();
				}
				if (feeds != null) {
					for (Feed f : feeds) {
						feedMap.put(f.getModuleId(), f);
					}
				}
				Hashtable<String, Module> moduleMap = new Hashtable<String, Module>();
				for (Module m : allModules) {
					moduleMap.put(m.getGuid(), m);
				}

				List<Module> otherModules = new ArrayList<Module>();
				List<Module> feedModules = new ArrayList<Module>();
				List<Module> feedPlaceHolderlist = new ArrayList<Module>();
				List<Module> forumModules = new ArrayList<Module>();
				List<Module> topModules = new ArrayList<Module>();
				List<Module> normalModules = new ArrayList<Module>();
				for (Module module : allModules) {
					// Keeps a module only if its type is FeedQuery or FeedGroup, or if it has been
					// added. Feed and FeedGroup go to the feed bucket, Forum to the forum bucket,
					// and everything else, FeedQuery included, stays in the general list.
					if (module.getType().equals("FeedQuery") || module.getType().equals("FeedGroup") || module.getIsAdded()) {
						if (module.getType().equals("Feed") || module.getType().equals("FeedGroup")) {
							feedModules.add(module);
						} else {
							if (module.getType().equals("Forum")) {
								forumModules.add(module);
							} else {
								otherModules.add(module);
							}
						}
					}
				}
				modules = new ArrayList<Module>();
				for (Module module : otherModules) {
					// A Placeholder is never shown itself; when its guid matches the explore feed
					// or forum guid, the matching bucket is spliced in at that spot under the
					// placeholder's group name and then emptied so it is not added twice.
					if (module.getType().equals("Placeholder")) {
						if (appContext.metadata.MetadataSetting.ExploreFeedModuleGuid != null && module.getGuid().equals(appContext.metadata.MetadataSetting.ExploreFeedModuleGuid)) {
							for (Module subModule : feedModules) {
								subModule.setGroupName(module.getGroupName());
								modules.add(subModule);
							}
							feedModules.clear();
							feedPlaceHolderlist.clear();
						}
						if (appContext.metadata.MetadataSetting.ExploreForumModuleGuid != null && module.getGuid().equals(appContext.metadata.MetadataSetting.ExploreForumModuleGuid)) {
							for (Module subModule : forumModules) {
								subModule.setGroupName(module.getGroupName());
								modules.add(subModule);
							}
							forumModules.clear();
						}
					} else {
						// Modules the user created are dropped from the general list here.
						if (!module.getIsCreatedByUser()) {
							modules.add(module);
						}
					}
				}
				// Buckets that no placeholder claimed are put at the front; forums are inserted
				// after feeds at index 0, so forums end up before feeds.
				if (feedModules.size() > 0) {
					modules.addAll(0, feedModules);
					feedModules.clear();
				}
				if (forumModules.size() > 0) {
					modules.addAll(0, forumModules);
					forumModules.clear();
				}
				// Sticky and not yet added modules come first
				for (Module module : ModuleSelectorFragment.this.modules) {
					if (module.getIsStickyOnTop()) {
						topModules.add(module);
					} else if (!module.getIsAdded()) {
						topModules.add(module);
					} else {
						normalModules.add(module);
					}
				}
				ModuleSelectorFragment.this.modules.clear();
				ModuleSelectorFragment.this.modules.addAll(topModules);
				ModuleSelectorFragment.this.modules.addAll(normalModules);

				result = new ArrayList<ModuleItem>();

				result.add(new ModuleItem(appContext.getResources().getString(R.string.channel), "", "_GROUP", null, null, "_GROUP", false, null, false, false));

				ModuleItem endItem = null;
				if (ModuleSelectorFragment.this.modules != null && ModuleSelectorFragment.this.modules.size() > 0) {
					for (int i = 0; i < ModuleSelectorFragment.this.modules.size(); i++) {

						Module module = ModuleSelectorFragment.this.modules.get(i);

						boolean found = false;
						// Only types listed in moduleTypes become rows, so moduleTypes must be set
						// before the task runs; with no match the list holds just the group and
						// header rows.
						for (String type : moduleTypes) {
							if (type.equals(module.getType())) {
								found = true;
							}
						}

						if (found) {

							// Modules without an icon get a default file chosen by type, with
							// feed.webp for any unlisted type.
							if (module.getIcon() == null) {
								String defaultIcon = "feed.webp";
								if (module.getType().equals("Feed")) {
									defaultIcon = "feed.webp";
								} else if (module.getType().equals("Downloads")) {
									defaultIcon = "download.webp";
								} else if (module.getType().equals("Sync")) {
									defaultIcon = "sync_now.webp";
								} else if (module.getType().equals("Themes")) {
									defaultIcon = "switch_theme.webp";
								} else if (module.getType().equals("Settings")) {
									defaultIcon = "settings.webp";
								} else if (module.getType().equals("Explore")) {
									defaultIcon = "explore.webp";
								} else if (module.getType().equals("Media")) {
									defaultIcon = "media_player.webp";
								} else {
									defaultIcon = "feed.webp";
								}
								module.setIcon(defaultIcon);
							} else {
								if (module.getIcon().endsWith(".png")) {
									// Existing PNG icon names are mapped to WebP, so icon.png
									// becomes icon.webp.
									module.setIcon(module.getIcon().replace(".png", ".webp"));
								}
							}

							// Extra image URLs are collected in a fixed order: the metadata
							// launcher icon, then the feed image, then the favicon. Only
							// http-prefixed URLs are used, and the feed URLs are skipped when they
							// equal the module's own icon.
							Feed feedChannel = feedMap.get(module.getModuleId());
							List<String> imageUrls = new ArrayList<String>();
							MetadataModule metadataModule = appContext.metadataManager.getModuleByGuid(module.getGuid());
							if (metadataModule != null) {
								if (metadataModule.LauncherIcon != null && metadataModule.LauncherIcon.startsWith("http")) {
									// launcher icon
									imageUrls.add(metadataModule.LauncherIcon);
								}
							}
							if (feedChannel != null) {
								if (feedChannel.getImageLink() != null && feedChannel.getImageLink().startsWith("http") && (module.getIcon() == null || !module.getIcon().equals(feedChannel.getImageLink()))) {
									imageUrls.add(feedChannel.getImageLink());
								}
								String favIconUrl = feedChannel.getFavIconUrl();
								if (favIconUrl != null && favIconUrl.startsWith("http") && (module.getIcon() == null || !module.getIcon().equals(favIconUrl))) {
									imageUrls.add(favIconUrl);
								}
							}
							endItem = new ModuleItem(ModuleNameFormatter.format(appContext, module.getName()), module.getStatusLabel(), module.getType(), module.getModuleId(), module.getIcon(), module.getGuid(),
									module.getIsStickyOnTop(), imageUrls, module.getIsAdded(), module.getIsTab());
							result.add(endItem);
						}
					}
					// Marks the last module row so the adapter can tell where the group ends; it
					// stays null when no module matched moduleTypes.
					if (endItem != null) {
						endItem.groupEnd = true;
					}
				}
				result.add(new ModuleItem("", null, "_HEADER", null, null, "_HEADER", false, null, false, false));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// Items is assigned before refreshList, so the span lookup sees the new rows once
				// the grid exists.
				ModuleSelectorFragment.this.items = this.result;
				refreshList(false);
				if (adapter != null) {
					// refreshList has just ensured that the adapter exists, so on the first load
					// this call fills it.
					adapter.setItems(this.result);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	public void setModuleTypes(List<String> types) {
		this.moduleTypes = types;
	}

	public void setListener(OnSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds the grid when none exists or the configuration changed, creates the adapter once,
	 * and attaches it if it is not yet attached. Returns early when the fragment is detached from
	 * its activity.
	 */
	public final void refreshList(boolean isConfigChanged) {
		if (getActivity() == null) {
			return;
		}

		if (isConfigChanged) {
			if (recyclerView.getLayoutManager() != null) {
				// save ListState;
				listState = recyclerView.getLayoutManager().onSaveInstanceState();
			}
		}

		if (recyclerView.getLayoutManager() == null || (isConfigChanged)) {
			setupGrid();
			int divideSize = DisplayUtils.dpToPx(appContext, 3.0F);
			int margin = DisplayUtils.dpToPx(appContext, 0.0F);
			// Spacing of 3dp between tiles with no outer margin; setupGrid has just cleared the
			// old decorations, so exactly one remains.
			recyclerView.addItemDecoration(new GridSpacingDecoration(divideSize, margin, margin));
		}

		if (adapter == null) {
			// An icon shape setting of 1 uses the circular tile layout and any other value uses
			// the square one; the choice is fixed when the adapter is first created.
			if (appContext.settings.getIconShape() == 1) {
				adapter = new ModuleSelectorAdapter(appContext, new ArrayList<ModuleItem>(), R.layout.explore_home_list_item_circle);
			} else {
				adapter = new ModuleSelectorAdapter(appContext, new ArrayList<ModuleItem>(), R.layout.explore_home_list_item_square);
			}
		}

		// setting adapter to list
		if (recyclerView.getAdapter() == null && adapter != null) {
			recyclerView.setAdapter(adapter);
		}
	}

	/**
	 * Flips one row's selection, then recounts across every row for the button label, so the total
	 * includes the group and header rows. For example, 8 modules plus those two rows with 2
	 * selected shows the select text followed by "(2/10)".
	 */
	public final void toggleItem(int position) {
		ModuleItem item = adapter.getItem(position);
		item.selected = !item.selected;
		adapter.updateItem(item);
		List<ModuleItem> items = adapter.getItems();
		int count = 0;
		for (ModuleItem i : items) {
			if (i.selected) {
				count++;
			}
		}
		selectButton.setText(getString(R.string.select) + " (" + count + "/" + items.size() + ")");
	}

	/**
	 * One grid row; the group and header rows reuse this type with marker strings in type and
	 * guid.
	 */
	public class ModuleItem {
		public String title;
		public String type;
		public Long moduleId;
		public String icon;
		public String guid;
		public List<String> imageUrls;
		public boolean groupEnd;
		public boolean selected;

		public ModuleItem(String title, String statusLabel, String type, Long moduleId, String icon, String guid, boolean isSticky, List<String> imageUrls, boolean isAdded, boolean isPageTab) {
			this.title = title;
			this.imageUrls = imageUrls;
			this.type = type;
			this.moduleId = moduleId;
			this.icon = icon;
			this.guid = guid;
			// Selection starts from the tab flag, so modules that are already tabs open selected.
			this.selected = isPageTab;
		}
	}
}
