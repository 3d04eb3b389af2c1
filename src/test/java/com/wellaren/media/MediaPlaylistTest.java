/*
 * Robolectric tests of the Media module's playlist pages, backed by a FeedServer feed of 120
 * items. setUp adds a Feed module and its feed to the app database, fetches the feed once, starts
 * MainActivity and opens the Media module on its ExoMediaPlaylistFragment page. Helpers read rows
 * from that page's RecyclerView adapter, reload items from the database, scroll to trigger paging,
 * bring a row on screen and use its long-press menu. The tests cover paging in steps of 50, menu
 * toggles, delete with undo, each filter tab's query, playback in the mini player and the speed
 * sheet. MediaLocalTest reuses the static openMedia and page.
 */
package com.wellaren.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.las.ratitas.fans.R;
import com.wellaren.ValidatedNetwork;
import com.wellaren.Wait;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Feed;
import com.wellaren.data.FeedItem;
import com.wellaren.data.Module;
import com.wellaren.fragment.ExoMediaPlayerSpeedFragment;
import com.wellaren.fragment.ExoMediaPlaylistFragment;
import com.wellaren.fragment.MediaFragment;
import com.wellaren.fragment.adapter.ExoMediaPlaylistAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import lib.core.player.PlayerState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubs.feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaylistTest {
    private FeedServer server;
    ApplicationContext app;
    MainActivity activity;
    /**
     * The list the helpers work on; eachFilterPageListsWhatItsQuerySelects points it at each tab's
     * list in turn.
     */
    RecyclerView recycler;

    @Before
    public void setUp() throws Exception {
        server = new FeedServer().start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        ValidatedNetwork.connect(app);
        Module module = new Module();
        module.setType("Feed");
        module.setName("Podcast");
        module.setGuid("podcast");
        module.setIsAdded(true);
        app.database.insertModule(module);
        Feed feed = new Feed();
        feed.setModuleId(module.getModuleId());
        feed.setGuid("podcast");
        // addFeed serves a 120-item feed at that path and returns its URL, which becomes the
        // feed's link.
        feed.setLink(server.addFeed("/podcast.xml", 120));
        app.database.insertFeed(feed);
        // get() blocks until the fetch ends and gives 120, so every item is stored before the
        // playlist first opens.
        assertEquals(120, (int) app.feedUpdater.update(module.getModuleId(), true).get());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExoMediaPlaylistFragment playlist = page(openMedia(activity), ExoMediaPlaylistFragment.class);
        recycler = playlist.getView().findViewById(R.id.recycler);
        // The page sets its adapter only after its first load; rows() would fail on a null
        // adapter.
        Wait.until(() -> recycler.getAdapter() != null);
    }

    /** Opens the Media module as the Home page does. */
    static MediaFragment openMedia(MainActivity activity) {
        ApplicationContext app = (ApplicationContext) activity.getApplicationContext();
        // Expects a module with guid "media" to exist already; get(0) throws if the list is empty.
        Module media = app.database.getModulesByGuid("media").get(0);
        activity.openModule(media.getType(), media.getModuleId(), media.getGuid(), true, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (MediaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    static <T> T page(MediaFragment media, Class<T> type) {
        // Takes the first child fragment of that class; get() throws NoSuchElementException if the
        // pager has not created that page yet.
        return type.cast(media.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Positions whose getItem returns null are skipped, so the sizes compared in the tests count
     * loaded items only.
     */
    List<FeedItem> rows() {
        ExoMediaPlaylistAdapter adapter = (ExoMediaPlaylistAdapter) recycler.getAdapter();
        List<FeedItem> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null) {
                items.add(adapter.getItem(i));
            }
        }
        return items;
    }

    /** The item as the database holds it now. */
    FeedItem stored(Long id) {
        // Reads the row straight from the database rather than from the adapter's object, so flags
        // written by menu actions are seen once stored; "1 = 1" places no restriction.
        return app.database.getFeedItemsByIds("1 = 1", 1, 0, java.util.Collections.singletonList(id), false).get(0);
    }

    void scrollToEnd() {
        // Reaching the last position is what makes the page fetch its next batch.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void pageThroughAll() {
        scrollToEnd();
        // 50 rows grow to 100, then to 120: the second batch is full and the third holds the
        // remaining 20.
        Wait.until(() -> rows().size() == 100);
        scrollToEnd();
        Wait.until(() -> rows().size() == 120);
    }

    View rowOf(FeedItem item) {
        ExoMediaPlaylistAdapter adapter = (ExoMediaPlaylistAdapter) recycler.getAdapter();
        // The row is scrolled into view first, because RecyclerView has child views only for rows
        // on screen. The == check below then needs the exact object the adapter holds.
        recycler.scrollToPosition(adapter.getItems().indexOf(item));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            if (adapter.getItem(recycler.getChildAdapterPosition(child)) == item) {
                return child;
            }
        }
        // Reached when the item is not in the adapter, or its row was not laid out after
        // scrolling.
        throw new AssertionError("row not shown");
    }

    /** Long-presses the item's row and taps the menu entry with that text. */
    void menu(FeedItem item, int text) {
        rowOf(item).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The most recent dialog is the context menu the long press just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), app.getString(text)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text; returns null when
     * there is none.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pagesOnScrollTogglesAreStoredAndAfterAnUndoneDeletePagingStartsAgain() throws Exception {
        // The first batch is 50 rows, newest first, so Item 120 is on top; after paging, index 99
        // holds Item 21 (120 - 99).
        assertEquals(50, rows().size());
        FeedItem item = rows().get(0);
        assertEquals("Item 120", item.getTitle());
        Long id = item.getFeedItemId();
        pageThroughAll();
        assertEquals("Item 21", rows().get(99).getTitle());

        menu(item, R.string.media_toggle_star);
        Wait.until(() -> stored(id).getIsStar());
        menu(item, R.string.media_toggle_read);
        Wait.until(() -> stored(id).getIsRead());
        menu(item, R.string.media_toggle_played);
        // The played toggle is seen as stored once the enclosure position reads 1.
        Wait.until(() -> Long.valueOf(1L).equals(stored(id).getEnclosureCurrentPosition()));

        menu(item, R.string.media_delete_item);
        Wait.until(() -> !rows().contains(item));
        assertTrue(stored(id).getIsDeleted());
        // Once the item is deleted, a different item heads the list.
        assertFalse(rows().get(0).getFeedItemId().equals(id));

        // The Snackbar's action button, found by the material library's id, is the undo.
        View undo = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        undo.performClick();
        // After the undo, the restored item heads the list again. The pageThroughAll that follows
        // expects 50, then 100, then 120, so paging restarts from the first batch.
        Wait.until(() -> rows().get(0).getFeedItemId().equals(id));
        assertFalse(stored(id).getIsDeleted());
        pageThroughAll();
        // the last page reached, scrolling on loads no more
        scrollToEnd();
        // The sleep gives any background load time to start, and idling delivers its result; the
        // count must stay 120.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, rows().size());
    }

    @Test
    public void eachFilterPageListsWhatItsQuerySelects() throws Exception {
        // Makes Item 119 the only video, so the Video and Audio filters differ.
        app.database.getWritableDatabase().execSQL("UPDATE feeditems SET EnclosureType = 'video/mp4' WHERE Guid = 'item-119'");
        // The top three rows are Item 120, 119 and 118.
        FeedItem starred = rows().get(0), played = rows().get(1), downloaded = rows().get(2);
        menu(starred, R.string.media_toggle_star);
        // Tapping play records this item as played, which is why History lists Item 119.
        rowOf(played).findViewById(R.id.playlist_item_play).performClick();
        menu(downloaded, R.string.media_download);
        Wait.until(() -> stored(starred.getFeedItemId()).getIsStar());
        // without leaving the page, its polling shows a started download to its end
        poll(() -> app.getString(R.string.media_downloaded).equals(((TextView) rowOf(downloaded).findViewById(R.id.playlist_item_download)).getText().toString()));

        // opened again, each filter's page lists what its query selects
        MediaFragment media = openMedia(activity);
        // Each entry reads as the tab's text, its row count, then its first two titles. Audio
        // shows 50 (one batch) and skips Item 119, which is now video; History has Item 119, the
        // one played above.
        String[] pages = {"All 50 [Item 120, Item 119]", "Video 1 [Item 119]", "Audio 50 [Item 120, Item 118]",
                "Favorite 1 [Item 120]", "Download 1 [Item 118]", "History 1 [Item 119]"};
        for (int i = 0; i < pages.length; i++) {
            media.tabLayout.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>".
            ExoMediaPlaylistFragment page = (ExoMediaPlaylistFragment) media.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.media_pager + ":" + i);
            recycler = page.getView().findViewById(R.id.recycler);
            Wait.until(() -> recycler.getAdapter() != null);
            List<FeedItem> rows = rows();
            assertEquals(pages[i], media.tabLayout.getTabAt(i).getText() + " " + rows.size() + " "
                    + rows.stream().limit(2).map(FeedItem::getTitle).collect(Collectors.toList()));
        }
    }

    @Test
    public void playingShowsTheMiniPlayerAndTheSpeedSheetStoresAndAppliesSpeedAndSkipSilence() throws Exception {
        FeedItem item = rows().get(0);
        // Playing sets the app's playing id, PlayerState's active id and the item's stored play
        // date, all checked below.
        rowOf(item).findViewById(R.id.playlist_item_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_sheet_frame).getVisibility());
        assertEquals("Item 120", ((TextView) activity.findViewById(R.id.mini_player_title)).getText().toString());
        assertEquals(item.getFeedItemId(), app.playingFeedItemId);
        assertEquals((long) item.getFeedItemId(), PlayerState.activeItemId);
        assertTrue(stored(item.getFeedItemId()).getPlayDate() != null);
        // without leaving the page, its polling shows the row playing
        poll(() -> rowOf(item).findViewById(R.id.playlist_item_playing).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.mini_player_speed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExoMediaPlayerSpeedFragment speed = (ExoMediaPlayerSpeedFragment) activity.getSupportFragmentManager().findFragmentByTag("MediaPlayerSpeed");
        // The assertions below expect index 13 to select 1.5x.
        speed.speedWheel.selectIndex(13);
        speed.skipSilenceButton.performClick();
        // No looper idle happens between the clicks and these checks, so settings and the live
        // player are both updated synchronously.
        assertEquals(1.5f, app.settings.getPlaybackSpeed(), 0f);
        assertTrue(app.settings.isSkipSilence());
        assertEquals(1.5f, app.miniPlayer.player.getPlaybackParameters().speed, 0f);
        assertTrue(app.miniPlayer.player.getSkipSilenceEnabled());
        assertEquals("1.5x", speed.speedText.getText().toString());

        // Reset returns speed to 1x and turns skip silence off, in settings and in the player
        // alike.
        speed.resetButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, app.settings.getPlaybackSpeed(), 0f);
        assertFalse(app.settings.isSkipSilence());
        assertEquals(1f, app.miniPlayer.player.getPlaybackParameters().speed, 0f);
        assertFalse(app.miniPlayer.player.getSkipSilenceEnabled());

        // once the page is left, nothing polls it: its row keeps its state
        View row = rowOf(item);
        MediaFragment media = (MediaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
        // Selecting tab 1 leaves the page. Clearing playingFeedItemId would hide the playing
        // marker if the page still polled, and three seconds of looper time lets any pending poll
        // run.
        media.tabLayout.getTabAt(1).select();
        app.playingFeedItemId = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, row.findViewById(R.id.playlist_item_playing).getVisibility());
    }

    /** Lets the page's polling run, a second at a time, until the condition holds. */
    void poll(BooleanSupplier condition) {
        Wait.until(() -> {
            // Each attempt moves the main looper's clock on by one second, running delayed tasks
            // that fall due, then checks the condition.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }
}
