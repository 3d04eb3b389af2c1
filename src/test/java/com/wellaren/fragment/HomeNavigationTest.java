package com.wellaren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.wellaren.data.FeedItem;
import com.wellaren.data.Module;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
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

    private TabLayout startWithTabs(int count) throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        Wait.until(() -> tabs.getTabCount() == count);
        return tabs;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.app_bar_search)).getText().toString();
    }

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

    private static int columns(FeedItemFragment fragment) {
        RecyclerView.LayoutManager manager = fragment.recyclerView.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    /** The first row's view: a card (raised or flat) or not, with an image or not. */
    private static String firstRow(FeedItemFragment fragment) {
        View row = fragment.recyclerView.getChildAt(0);
        return row.getClass().getSimpleName() + (row instanceof CardView ? ((CardView) row).getCardElevation() > 0 ? " raised" : " flat" : "")
                + (row.findViewById(R.id.feeditem_image) != null ? " image" : "");
    }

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
    public void twoTabsShowBothTitlesAndTheBarFollowsThePage() throws Exception {
        TabLayout tabs = startWithTabs(2);

        assertEquals(app.getString(R.string.app_name), tabs.getTabAt(0).getText().toString());
        assertEquals("Las Ratitas", tabs.getTabAt(1).getText().toString());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(app.getString(R.string.app_name), title());
        openFeedTab();
        assertEquals("Las Ratitas", title());
        assertFalse(app.settings.isSingleTab());
    }

    @Test
    public void oneTabHidesTheStripAndStoresSingleTab() throws Exception {
        app.database.setModuleIsTab(module("feed-lasratitas").getModuleId(), false);

        TabLayout tabs = startWithTabs(1);

        assertEquals(View.GONE, tabs.getVisibility());
        assertTrue(app.settings.isSingleTab());
        assertEquals(app.getString(R.string.app_name), title());
    }

    @Test
    public void syncNowShowsTheItemsOfTheFeedServer() throws Exception {
        FeedServer server = new FeedServer().start();
        try {
            String url = server.addFeed("/ratitas.xml", 3);
            app.database.getWritableDatabase().execSQL("UPDATE feeds SET Link = ?", new Object[]{url});
            startWithTabs(2);
            FeedItemFragment feed = openFeedTab();
            assertEquals(0, feed.adapter.getItemCount());
            // the tab's menu and the home tabs' menu together offer "sync now" once
            android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            int syncItems = 0;
            for (int i = 0; i < menu.size(); i++) {
                syncItems += menu.getItem(i).getItemId() == R.id.menu_sync_now ? 1 : 0;
            }
            assertEquals(1, syncItems);

            shadowOf(activity).clickMenuItem(R.id.menu_sync_now);
            Wait.until(() -> feed.adapter.getItemCount() == 3);

            assertEquals("Item 3", feed.adapter.items.get(0).getTitle());
            Wait.until(() -> feed.recyclerView.getChildCount() == 3);
            assertEquals("Item 3", ((TextView) feed.recyclerView.getChildAt(0).findViewById(R.id.feeditem_title)).getText().toString());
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
        assertEquals("Select (2/4)", selector.selectButton.getText().toString());
        selector.recyclerView.getChildAt(1).performClick();
        selector.recyclerView.getChildAt(2).performClick();
        assertEquals("Select (0/4)", selector.selectButton.getText().toString());

        selector.selectButton.performClick();
        Wait.until(() -> tabs.getTabCount() == 1);
        assertFalse(module("feed-lasratitas").getIsTab());
        assertEquals(View.GONE, tabs.getVisibility());
    }

    @Test
    public void eachLayoutFamilyHasItsOwnRowsGridShowsColumnsAtOnceAndAfterReopenAndApplyToAllSetsEveryModule() throws Exception {
        addUnreadItems(2);
        startWithTabs(2);
        FeedItemFragment feed = openFeedTab();
        assertEquals(1, columns(feed));

        shadowOf(activity).clickMenuItem(R.id.menu_switch_layout);
        shadowOf(Looper.getMainLooper()).idle();
        FeedItemSwitchLayoutFragment sheet = (FeedItemSwitchLayoutFragment) feed.getChildFragmentManager().findFragmentByTag("FeedItemSwitchLayoutFragment");
        FloatingActionButton[] families = {sheet.listButton, sheet.cardListButton, sheet.cardFlatButton, sheet.cardMagazineButton, sheet.cardMagazineFlatButton, sheet.tileButton};
        String[] rows = {"LinearLayout", "CardView raised", "CardView flat", "CardView raised image", "CardView flat image", "FrameLayout image"};
        for (int i = 0; i < families.length; i++) {
            families[i].performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows[i], firstRow(feed));
        }
        sheet.gridButton.performClick();
        assertEquals(3, columns(feed));

        // reopened as a module screen: the stored layout again
        Module ratitas = module("feed-lasratitas");
        activity.openModule("Feed", ratitas.getModuleId(), ratitas.getGuid(), true, false);
        shadowOf(Looper.getMainLooper()).idle();
        FeedItemFragment reopened = (FeedItemFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        Wait.until(() -> reopened.module != null);
        assertEquals(3, columns(reopened));

        shadowOf(activity).clickMenuItem(R.id.menu_switch_layout);
        shadowOf(Looper.getMainLooper()).idle();
        FeedItemSwitchLayoutFragment sheet2 = (FeedItemSwitchLayoutFragment) reopened.getChildFragmentManager().findFragmentByTag("FeedItemSwitchLayoutFragment");
        sheet2.gridCompactButton.performClick();
        sheet2.applyToAllButton.performClick();
        assertEquals(View.VISIBLE, sheet2.saveButton.getVisibility());
        sheet2.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, columns(reopened));
        assertEquals("GRID_COMPACT", app.settings.getDefaultLayout());
        for (Module m : app.database.getModules()) {
            assertNull(m.getLayout());
        }
    }

    @Test
    public void modulesMenuShowsUnreadCountsOpensAModuleAndBackReturnsHome() throws Exception {
        addUnreadItems(2);
        startWithTabs(2);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Wait.until(() -> toolbar.getMenu().findItem(R.id.menu_modules) != null
                && toolbar.getMenu().findItem(R.id.menu_modules).getSubMenu().size() > 1);

        android.view.Menu modules = toolbar.getMenu().findItem(R.id.menu_modules).getSubMenu();
        android.view.MenuItem feedItem = null;
        for (int i = 0; i < modules.size(); i++) {
            if (modules.getItem(i).getTitle().toString().startsWith("Las Ratitas")) {
                feedItem = modules.getItem(i);
            }
        }
        assertEquals("Las Ratitas (2)", feedItem.getTitle().toString());

        modules.performIdentifierAction(feedItem.getItemId(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof FeedItemFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.home_tab_frame).getVisibility());
        Wait.until(() -> title().equals("Las Ratitas"));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof HomeTabFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_tab_frame).getVisibility());
        assertEquals(app.getString(R.string.app_name), title());
    }
}
