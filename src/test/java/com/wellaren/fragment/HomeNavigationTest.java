package com.wellaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.las.ratitas.fans.R;
import com.wellaren.Wait;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.context.Settings;
import com.wellaren.data.FeedItem;
import com.wellaren.data.Module;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.feedserver.FeedServer;

/** The start screen's home tabs, the tab selector and the feed item screen, as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        // the selector's cells are drawee views
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(app);
        }
    }


    private Module module(String guid) {
        return app.database.getModulesByGuid(guid).get(0);
    }

    /**
     * The tab count fills in after setup, so it is polled rather than read once.
     */
    private TabLayout startWithTabs(int count) throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        Wait.until(() -> tabs.getTabCount() == count);
        return tabs;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private boolean singleTab() {
        return prefs().getBoolean(Settings.KEY_SINGLE_TAB, false);
    }

    /**
     * This is the unread count shown on the Las Ratitas row.
     */
    private String unreadOfFirstRow() {
        return ((TextView) homeRow(0).findViewById(R.id.home_module_count)).getText().toString();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.app_bar_search)).getText().toString();
    }

    /**
     * Page 1 of the home pager is the feed tab. Its module loads after attach, so that is polled.
     */
    private FeedItemFragment openFeedTab() throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.home_tab_pager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        FeedItemFragment feed = (FeedItemFragment) home.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FeedItemFragment).findFirst().get();
        Wait.until(() -> feed.module != null);
        return feed;
    }

    /** A row of the Home page: Las Ratitas, Media, Explore, Downloads, Forum, Settings. */
    private View homeRow(int position) {
        // All six rows must be bound before any row is looked up.
        Wait.until(() -> activity.findViewById(R.id.home_module_recycler) != null
                && ((RecyclerView) activity.findViewById(R.id.home_module_recycler)).getAdapter().getItemCount() == 6);
        RecyclerView list = activity.findViewById(R.id.home_module_recycler);
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled in and the layout run first.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int columns(FeedItemFragment fragment) {
        RecyclerView.LayoutManager manager = fragment.recyclerView.getLayoutManager();
        // Any layout manager other than a grid counts as one column.
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    /** The first row's view: a card (raised or flat) or not, with an image or not. */
    private static String firstRow(FeedItemFragment fragment) {
        View row = fragment.recyclerView.getChildAt(0);
        // This gives, for example, "CardView raised image" or "LinearLayout".
        return row.getClass().getSimpleName() + (row instanceof CardView ? ((CardView) row).getCardElevation() > 0 ? " raised" : " flat" : "")
                + (row.findViewById(R.id.feeditem_image) != null ? " image" : "");
    }

    /**
     * Adds n items with guids unread-1 to unread-n to the first feed of the Las Ratitas module.
     */
    private void addUnreadItems(int n) {
        Module ratitas = module("feed-lasratitas");
        List<FeedItem> items = new ArrayList<FeedItem>();
        for (int i = 1; i <= n; i++) {
            FeedItem item = new FeedItem();
            item.setFeedId(app.database.getFeedsByModule(ratitas.getModuleId()).get(0).getFeedId());
            item.setGuid("unread-" + i);
            item.setTitle("Unread " + i);
            items.add(item);
        }
        app.database.insertFeedItems(items);
    }

    @Test
    public void autoUpdateFetchesAtStartAndEachIntervalAndNotifiesUntilOffThenSyncNowFetchesAndShowsTheItems() throws Exception {
        FeedServer server = new FeedServer().start();
        try {
            String url = server.addFeed("/ratitas.xml", 3);
            // Every feed row is pointed at the stub feed.
            app.database.getWritableDatabase().execSQL("UPDATE feeds SET Link = ?", new Object[]{url});
            // An interval of "15" matches the 15-minute idles below.
            prefs().edit().putString(Settings.KEY_UPDATE_INTERVAL, "15").putBoolean(Settings.KEY_VIBRATE, true).commit();
            startWithTabs(2);
            // The update at start fetches 3 items, and they show as 3 unread.
            Wait.until(() -> unreadOfFirstRow().equals("3"));
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            ShadowNotificationManager notifications = shadowOf(manager);
            Notification notification = notifications.getAllNotifications().get(0);
            assertEquals("3 new items", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertTrue(manager.getNotificationChannel(notification.getChannelId()).shouldVibrate());

            server.addFeed("/ratitas.xml", 5);
            // Moving the looper clock past one interval triggers the next fetch. 5 - 3 gives the
            // "2 new items" text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            Wait.until(() -> unreadOfFirstRow().equals("5"));
            assertEquals("2 new items", notifications.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            prefs().edit().putBoolean(Settings.KEY_AUTO_UPDATE, false).commit();
            // With auto-update off, the 7-item feed must not be fetched by the next interval.
            server.addFeed("/ratitas.xml", 7);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            // queued after the update the interval started
            assertEquals(0, (int) app.feedUpdater.update(null, false).get());
            assertEquals("5", unreadOfFirstRow());

            // sync now on the Home page: the counts and the feed tab's items, and no notification
            shadowOf(activity).clickMenuItem(R.id.menu_sync_now);
            Wait.until(() -> unreadOfFirstRow().equals("7"));
            // Sync now adds no notification: the one from the interval update is still the only
            // one.
            assertEquals(1, notifications.size());
            FeedItemFragment feed = openFeedTab();
            Wait.until(() -> feed.recyclerView.getChildCount() > 0);
            // The newest item, Item 7, is on the first row.
            assertEquals("Item 7", ((TextView) feed.recyclerView.getChildAt(0).findViewById(R.id.feeditem_title)).getText().toString());
            // the tab's menu and the home tabs' menu together offer "sync now" once
            android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            int syncItems = 0;
            for (int i = 0; i < menu.size(); i++) {
                syncItems += menu.getItem(i).getItemId() == R.id.menu_sync_now ? 1 : 0;
            }
            assertEquals(1, syncItems);
        } finally {
            server.stop();
        }
    }

    @Test
    public void selectorCountsTheCheckedRowsAndUncheckingRemovesTheTab() throws Exception {
        TabLayout tabs = startWithTabs(2);
        activity.findViewById(R.id.tablayout_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ModuleSelectorFragment selector = (ModuleSelectorFragment) activity.getSupportFragmentManager().findFragmentByTag("ModuleSelectorFragment");
        // the channel row, Media, Las Ratitas (a tab), the closing row
        Wait.until(() -> selector.adapter != null && selector.adapter.getItemCount() == 4 && selector.recyclerView.getChildCount() == 4);
        assertEquals("Media", selector.adapter.getItem(1).title);
        assertEquals("Las Ratitas", selector.adapter.getItem(2).title);

        selector.recyclerView.getChildAt(1).performClick();
        // Las Ratitas is already checked as a tab. Checking Media makes 2 out of 4 rows.
        assertEquals("Select (2/4)", selector.selectButton.getText().toString());
        selector.recyclerView.getChildAt(1).performClick();
        // Unchecking Media and Las Ratitas leaves 0 out of 4.
        selector.recyclerView.getChildAt(2).performClick();
        assertEquals("Select (0/4)", selector.selectButton.getText().toString());

        selector.selectButton.performClick();
        Wait.until(() -> tabs.getTabCount() == 1);
        assertFalse(module("feed-lasratitas").getIsTab());
        // one tab: no strip, and single tab stored
        assertEquals(View.GONE, tabs.getVisibility());
        assertTrue(singleTab());
    }

    @Test
    public void aSingleSelectSelectorClosedBeforeItsListLoadsReportsNothing() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ModuleSelectorFragment selector = new ModuleSelectorFragment();
        selector.setModuleTypes(Arrays.asList("Feed", "Media"));
        List<List<ModuleSelectorFragment.ModuleItem>> reported = new ArrayList<>();
        selector.setListener(reported::add);
        // showNow commits synchronously, so dismiss() acts on an attached sheet.
        selector.showNow(activity.getSupportFragmentManager(), "ModuleSelectorFragment");
        // closed at once, while the modules are still loading
        selector.dismiss();
        assertTrue(reported.isEmpty());
    }

    @Test
    public void eachLayoutFamilyHasItsOwnRowsGridShowsColumnsAtOnceAndAfterReopenAndApplyToAllSetsEveryModule() throws Exception {
        // Unread items give the feed tab a first row to inspect.
        addUnreadItems(2);
        startWithTabs(2);
        FeedItemFragment feed = openFeedTab();
        assertEquals(1, columns(feed));

        shadowOf(activity).clickMenuItem(R.id.menu_switch_layout);
        shadowOf(Looper.getMainLooper()).idle();
        FeedItemSwitchLayoutFragment sheet = (FeedItemSwitchLayoutFragment) feed.getChildFragmentManager().findFragmentByTag("FeedItemSwitchLayoutFragment");
        // Each layout button and its expected first row share an index.
        FloatingActionButton[] families = {sheet.listButton, sheet.cardListButton, sheet.cardFlatButton, sheet.cardMagazineButton, sheet.cardMagazineFlatButton, sheet.tileButton};
        String[] rows = {"LinearLayout", "CardView raised", "CardView flat", "CardView raised image", "CardView flat image", "FrameLayout image"};
        for (int i = 0; i < families.length; i++) {
            families[i].performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows[i], firstRow(feed));
        }
        sheet.gridButton.performClick();
        // The grid shows 3 columns at once, without any reload.
        assertEquals(3, columns(feed));

        // reopened as a module screen: the stored layout again
        Module ratitas = module("feed-lasratitas");
        activity.openModule("Feed", ratitas.getModuleId(), ratitas.getGuid(), true, false);
        shadowOf(Looper.getMainLooper()).idle();
        FeedItemFragment reopened = (FeedItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        Wait.until(() -> reopened.module != null);
        // The reopened screen reads the stored layout and shows 3 columns again.
        assertEquals(3, columns(reopened));

        shadowOf(activity).clickMenuItem(R.id.menu_switch_layout);
        shadowOf(Looper.getMainLooper()).idle();
        FeedItemSwitchLayoutFragment sheet2 = (FeedItemSwitchLayoutFragment) reopened.getChildFragmentManager().findFragmentByTag("FeedItemSwitchLayoutFragment");
        sheet2.gridCompactButton.performClick();
        sheet2.applyToAllButton.performClick();
        // The save button appears only after apply-to-all is chosen.
        assertEquals(View.VISIBLE, sheet2.saveButton.getVisibility());
        sheet2.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Compact grid shows 4 columns.
        assertEquals(4, columns(reopened));
        assertEquals("GRID_COMPACT", app.settings.getDefaultLayout());
        // Apply-to-all stores the layout as the default and clears every module's own layout.
        for (Module m : app.database.getModules()) {
            assertNull(m.getLayout());
        }
    }

    @Test
    public void twoTabsShowBothTitlesTheHomePageShowsUnreadCountsAndOpensModulesWithoutTheStripAndTheBarFollowsThePage() throws Exception {
        addUnreadItems(2);
        TabLayout tabs = startWithTabs(2);
        assertEquals(app.getString(R.string.app_name), tabs.getTabAt(0).getText().toString());
        assertEquals("Las Ratitas", tabs.getTabAt(1).getText().toString());
        assertFalse(singleTab());
        assertEquals("2", unreadOfFirstRow());

        // Rows 1, 4 and 5 are Media, Forum and Settings. Each opens without the strip, and Back
        // restores Home with the strip and app title.
        for (int row : new int[]{1, 4, 5}) {
            homeRow(row).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof HomeTabFragment);
            assertEquals(View.GONE, activity.findViewById(R.id.home_tab_frame).getVisibility());

            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof HomeTabFragment);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.home_tab_frame).getVisibility());
            assertEquals(app.getString(R.string.app_name), title());
        }
        openFeedTab();
        // On the feed tab, the title bar follows the page shown.
        assertEquals("Las Ratitas", title());
    }
}
