/*
 * Robolectric end-to-end test of enclosure downloads through the ExoPlayer-backed DownloadTracker.
 * Files come from a local FeedServer, and the network is marked validated so downloads can run.
 * Wait.until polls the tracker's state as downloads progress. One long test covers completion,
 * listing on the Exo downloads page, pause and resume, removal, and toolbar hiding on a long list.
 */
package com.wellaren.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.wellaren.ValidatedNetwork;
import com.wellaren.Wait;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.FeedItem;
import com.wellaren.exoplayer.DownloadTracker;
import com.wellaren.exoplayer.ExoDownLoadManger;
import com.wellaren.fragment.DownloadExoFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ExoDownloadTest {
    private FeedServer server;
    private ApplicationContext app;
    private DownloadTracker tracker;

    @Before
    public void setUp() throws Exception {
        server = new FeedServer().start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Runs before any download is queued, so the validated network is in place when downloads
        // start.
        ValidatedNetwork.connect(app);
        // The tracker comes from the process-wide ExoDownLoadManger single, shared by the app's
        // item manager and the page.
        tracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a FeedItem whose enclosure is at path and hands it to the tracker with the id as
     * text. The item's media URI is the key later lookups use.
     */
    private FeedItem enclosure(long id, String path) {
        FeedItem item = new FeedItem();
        item.setFeedItemId(id);
        item.setTitle("Episode " + id);
        item.setEnclosureLink(server.url(path));
        tracker.download(null, String.valueOf(id), item.getTitle(), item.getMediaUrl(), "mp4", null);
        return item;
    }

    /**
     * Polls until the tracker holds a download for the item's media URI in the given state.
     */
    private void waitForState(FeedItem item, int state) {
        Uri uri = item.getMediaUrl();
        Wait.until(() -> tracker.getDownload(uri) != null && tracker.getDownload(uri).state == state);
    }

    @Test
    public void enclosureDownloadsIsListedPausesResumesAndIsRemovedAndScrollingOnHidesTheToolbar() {
        FeedItem first = enclosure(1, "/media/episode.mp3?e=1");
        waitForState(first, Download.STATE_COMPLETED);
        // All 2085 bytes of the served file are counted as downloaded.
        assertEquals(2085, tracker.getDownload(first.getMediaUrl()).getBytesDownloaded());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadExoFragment fragment = DownloadsScreen.open(activity, DownloadExoFragment.class);
        // The adapter is created after the page loads, so its existence is awaited before counting
        // rows.
        Wait.until(() -> fragment.mAdapter != null);
        assertEquals(1, fragment.mAdapter.getItemCount());
        // Row 0 is the first download's request, matched by its URI.
        assertEquals(first.getMediaUrl(), fragment.mAdapter.getItem(0).request.uri);

        // held in the queue while the manager's downloads are paused, so pause meets it unfinished
        DownloadManager manager = ExoDownLoadManger.getSingle().downloadManager;
        manager.pauseDownloads();
        FeedItem second = enclosure(2, "/media/episode.mp3?e=2");
        waitForState(second, Download.STATE_QUEUED);
        // Pausing moves the queued download to STOPPED and resuming returns it to QUEUED. Only
        // resumeDownloads on the manager then lets it complete.
        app.itemManager.pauseDownload(second);
        waitForState(second, Download.STATE_STOPPED);
        app.itemManager.resumeDownload(second);
        waitForState(second, Download.STATE_QUEUED);
        manager.resumeDownloads();
        waitForState(second, Download.STATE_COMPLETED);

        // another screen on top, then Back: the page lists the download finished meanwhile
        activity.openModule("Settings", null, null, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        // The page reaches 2 rows only after returning via Back.
        Wait.until(() -> fragment.mAdapter.getItemCount() == 2);

        // Removal deletes the tracker entry, leaving only the first download.
        app.itemManager.removeDownload(second);
        Wait.until(() -> tracker.getDownload(second.getMediaUrl()) == null);
        assertEquals(1, tracker.getDownloads().size());

        // more downloads than the screen holds: scrolling on hides the toolbar, scrolling back shows it
        manager.pauseDownloads();
        // Ids 3 to 39 add 37 downloads to the one remaining, 38 in all, kept queued while the
        // manager is paused.
        for (long id = 3; id < 40; id++) {
            enclosure(id, "/media/episode.mp3?e=" + id);
        }
        Wait.until(() -> tracker.getDownloads().size() == 38);
        activity.openModule("Settings", null, null, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        Wait.until(() -> fragment.mAdapter.getItemCount() == 38);
        // A 2000 forward swipe hides the toolbar, and a 500 swipe back shows it again.
        DownloadsScreen.swipe(fragment.mRecyclerView, 2000);
        assertFalse(activity.isToolbarShown());
        DownloadsScreen.swipe(fragment.mRecyclerView, -500);
        assertTrue(activity.isToolbarShown());
    }
}
