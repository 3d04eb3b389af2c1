/*
 * Robolectric tests of the Explore module: its channel list and search, adding and previewing
 * search results, and saving channel groups. setUp starts a stub feed server and a search server
 * given the feed server's base URL, points the Feedly and iTunes settings at the search server,
 * opens the seeded explore module and keeps its tab fragment. tearDown stops both servers. Tests
 * reach pages through page(), which switches the tab's pager and waits for the fragment. They read
 * rows through search(), which runs a query and flattens the result into strings.
 */
package com.wellaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.las.ratitas.fans.R;
import com.wellaren.Wait;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.Settings;
import com.wellaren.data.Module;
import com.wellaren.fragment.ExploreChannelFragment.ExploreItem;
import com.wellaren.view.ClearableEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.feedserver.FeedServer;
import stubs.searchserver.SearchServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class ExploreTest {
    private FeedServer feeds;
    private SearchServer search;
    private MainActivity activity;
    private ApplicationContext app;
    /**
     * The tab holding the pager; page() and openSheet() read its child fragments.
     */
    private ExploreTabFragment tab;

    @Before
    public void setUp() throws Exception {
        feeds = new FeedServer().start();
        search = new SearchServer(feeds.url("")).start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (ApplicationContext) activity.getApplicationContext();
        // commit() writes synchronously, so both URLs are stored before the module opens and
        // before any search runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Settings.KEY_FEEDLY_URL, search.url()).putString(Settings.KEY_ITUNES_URL, search.url()).commit();
        // The explore module is seeded in the database and is opened through the same call used
        // for any module.
        Module explore = app.database.getModulesByGuid("explore").get(0);
        activity.openModule(explore.getType(), explore.getModuleId(), explore.getGuid(), true, false);
        // Runs the pending fragment transaction so that findFragmentById returns the tab.
        shadowOf(Looper.getMainLooper()).idle();
        tab = (ExploreTabFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    @After
    public void tearDown() {
        search.stop();
        feeds.stop();
    }

    /**
     * Waits for a fragment of the requested type, not for a given index; if the pager holds
     * several of that type, the first one found is returned.
     */
    private <T> T page(int index, Class<T> type) {
        tab.viewPager.setCurrentItem(index);
        Wait.until(() -> tab.getChildFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(tab.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Rows as "type:title" (cells as their title), after a search for query has finished. */
    private List<String> search(ExploreChannelFragment channels, String query) {
        // Otherwise a running search could finish after items is reset and be taken for this
        // query's result.
        Wait.until(() -> channels.searchTask == null && channels.adapter != null);
        // Cleared so that the wait below passes only once the new search has stored its items.
        channels.items = null;
        if (query == null) {
            channels.search(null);
        } else {
            // as a user: type into the search row and press the keyboard's search key
            ClearableEditText field = activity.findViewById(R.id.search_edittext);
            field.setText(query);
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        Wait.until(() -> channels.items != null);
        List<String> rows = new ArrayList<>();
        for (ExploreItem item : channels.items) {
            // Marker types start with an underscore, so a group row becomes for example
            // "_GROUP:Podcasts" and a header with an empty title becomes "_HEADER:", while a
            // channel row is just "Media".
            rows.add(item.type.startsWith("_") ? item.type + ":" + item.title : item.title);
        }
        return rows;
    }

    @Test
    public void channelsListSeededModulesAndSearchListsPodcastsAndFeedsOrNoItems() throws Exception {
        ExploreChannelFragment channels = page(0, ExploreChannelFragment.class);
        assertEquals(Arrays.asList("_HEADER:", "_SEARCH:", "_GROUP:Channels", "Media", "Explore", "Las Ratitas", "Forum", "_HEADER:"),
                search(channels, null));
        assertEquals(Arrays.asList("_HEADER:", "_SEARCH:", "_GROUP:Podcasts", "Ratitas Podcast", "_GROUP:Feeds", "Ratitas Fans Blog",
                "Ratitas News", "_GROUP:Channels"), search(channels, "ratitas").subList(0, 8));
        assertEquals(Arrays.asList("_GROUP:Podcasts - no items", "_GROUP:Feeds - no items", "_GROUP:Channels"),
                search(channels, "zzz").subList(2, 5));
    }

    @Test
    public void aHiddenFirstModuleInAGroupOfItsOwnLeavesTheChannelsAndTheirBreaks() throws Exception {
        // A sticky Divider with sort order -1, in its own group "Top", is inserted before the page
        // opens. The expected rows and break count match the seeded list, so it adds no row and no
        // break.
        Module divider = new Module();
        divider.setType("Divider");
        divider.setName("Divider");
        divider.setGuid("divider-top");
        divider.setGroupName("Top");
        divider.setSortOrder(-1);
        divider.setIsAdded(true);
        divider.setIsStickyOnTop(true);
        app.database.insertModule(divider);

        ExploreChannelFragment channels = page(0, ExploreChannelFragment.class);
        assertEquals(Arrays.asList("_HEADER:", "_SEARCH:", "_GROUP:Channels", "Media", "Explore", "Las Ratitas", "Forum", "_HEADER:"),
                search(channels, null));
        // one break per group (Main, Feeds, Forums)
        assertEquals(3, channels.items.stream().filter(item -> item.groupBreak).count());
    }

    @Test
    public void addingAResultInsertsItsFeedAndItems() throws Exception {
        ExploreChannelFragment channels = page(0, ExploreChannelFragment.class);
        // rows is built with one entry per item, so its index also addresses channels.items.
        int position = search(channels, "ratitas podcast").indexOf("Ratitas Podcast");
        String guid = channels.items.get(position).guid;
        // Toggling a result that is not added stores a module with that guid; the waits poll the
        // database because the insert and the feed fetch finish later.
        channels.toggleItem(position);
        Wait.until(() -> app.database.getModulesByGuid(guid).size() == 1);
        Module module = app.database.getModulesByGuid(guid).get(0);
        assertTrue(module.getIsAdded());
        assertEquals(feeds.url("/podcast.xml"), app.database.getFeedsByModule(module.getModuleId()).get(0).getLink());
        // "1 = 1" selects every item of the module, at most 10 from offset 0; two are expected
        // from the podcast feed.
        Wait.until(() -> app.database.getFeedItemsByModules("1 = 1", Arrays.asList(module.getModuleId()), 10, 0, false).size() == 2);

        List<String> rows = search(channels, "ratitas podcast");
        ExploreItem result = channels.items.get(rows.indexOf("Ratitas Podcast"));
        assertTrue(result.isAdded);
        // the new feed joins the seeded one in the "Feeds" group: one break per group (Main, Feeds, Forums)
        assertEquals(3, channels.items.stream().filter(item -> item.groupBreak).count());

        // Toggling again keeps the module row and only clears its added flag.
        channels.toggleItem(rows.indexOf("Ratitas Podcast"));
        Wait.until(() -> !app.database.getModulesByGuid(guid).get(0).getIsAdded());
    }

    @Test
    public void longPressOnAResultPreviewsItsItemsWithoutStoringThem() throws Exception {
        ExploreChannelFragment channels = page(0, ExploreChannelFragment.class);
        int position = search(channels, "ratitas podcast").indexOf("Ratitas Podcast");
        // The view holder is awaited because the layout of new rows can lag behind the items.
        Wait.until(() -> channels.recyclerView.findViewHolderForAdapterPosition(position) != null);
        channels.recyclerView.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();

        FeedItemFragment preview = (FeedItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        Wait.until(() -> preview.adapter.getItemCount() == 2);
        assertEquals("Ratitas Podcast", ((TextView) preview.getView().findViewById(R.id.feeditem_preview_title)).getText().toString());
        // a screen of its own: no Explore tab strip, its title in the title bar
        assertEquals(View.GONE, activity.findViewById(R.id.home_tab_frame).getVisibility());
        assertEquals("Ratitas Podcast", ((TextView) activity.findViewById(R.id.app_bar_search)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_bar_search).getVisibility());
        // No feed items are in the database: the preview shows fetched items without saving them.
        assertEquals(0, app.database.getFeedItems("1 = 1", 10, 0, false).size());
    }

    @Test
    public void groupIsSavedAndReopenedAndNeedsAName() throws Exception {
        ExploreChannelTabFragment groups = page(1, ExploreChannelTabFragment.class);
        // A second added feed gives the group sheet another channel to pick.
        Module second = new Module();
        second.setType("Feed");
        second.setName("Second");
        second.setGuid("second");
        second.setIsAdded(true);
        app.database.insertModule(second);

        ExploreChannelGroupFragment sheet = openSheet(groups, null);
        ClearableEditText name = sheet.getView().findViewById(R.id.explore_channel_group_name);
        // Saving with an empty name puts the required error on the field instead of saving.
        sheet.getView().findViewById(R.id.explore_channel_group_save).performClick();
        assertEquals(activity.getString(R.string.required), name.getError().toString());

        for (int i = 0; i < sheet.adapter.getItemCount(); i++) {
            sheet.onItemClick(i);
        }
        name.setText("Mine");
        sheet.getView().findViewById(R.id.explore_channel_group_save).performClick();
        // The save is awaited through the tab's group list, which then holds the new group.
        Wait.until(() -> groups.groups.size() == 1);
        Module group = groups.groups.get(0);
        assertEquals("Mine", group.getName());

        // Reopening by id reloads the saved name and the checked channels: two of them, one being
        // the inserted module.
        sheet = openSheet(groups, group.getModuleId());
        assertEquals("Mine", ((ClearableEditText) sheet.getView().findViewById(R.id.explore_channel_group_name)).getText().toString());
        List<Long> checked = new ArrayList<>();
        for (ExploreChannelGroupFragment.ExploreItem item : sheet.adapter.getItems()) {
            if (item.checked) {
                checked.add(item.moduleId);
            }
        }
        assertEquals(2, checked.size());
        assertTrue(checked.contains(second.getModuleId()));
    }

    private ExploreChannelGroupFragment openSheet(ExploreChannelTabFragment groups, Long moduleId) {
        // A null id opens a new-group sheet from the tab's button; an id opens that group for
        // editing.
        if (moduleId == null) {
            groups.getView().findViewById(R.id.explore_tab_new_group).performClick();
        } else {
            groups.openGroup(moduleId);
        }
        // Waits until the sheet's adapter has more than one row and, when editing, until its
        // module has loaded, so the caller reads filled fields.
        Wait.until(() -> {
            ExploreChannelGroupFragment sheet = (ExploreChannelGroupFragment) groups.getChildFragmentManager().findFragmentByTag("ExploreChannelGroupFragment");
            return sheet != null && sheet.adapter != null && sheet.adapter.getItemCount() > 1 && (moduleId == null || sheet.module != null);
        });
        return (ExploreChannelGroupFragment) groups.getChildFragmentManager().findFragmentByTag("ExploreChannelGroupFragment");
    }
}
