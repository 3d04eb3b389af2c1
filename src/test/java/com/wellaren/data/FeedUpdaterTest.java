/*
 * Tests feed updating against a local FeedServer, started before and stopped after each test. Each
 * test adds a Feed module with one feed at a server URL and runs feedUpdater.update. It blocks on
 * the returned future, whose value is the number of new items stored. Stored items are then read
 * back from the database with a where clause that matches every row.
 */
package com.wellaren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wellaren.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubs.feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class FeedUpdaterTest {
    /**
     * A where clause true for every row, so item queries return all stored feed items.
     */
    private static final String ALL = "1 = 1";

    private FeedServer server;
    private ApplicationContext app;

    @Before
    public void setUp() throws Exception {
        server = new FeedServer().start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A user's Feed module with one feed at link, as Explore adds it. */
    private Long addFeedModule(String link) {
        Module module = new Module();
        module.setType("Feed");
        module.setName(link);
        module.setGuid(link);
        module.setIsAdded(true);
        app.database.insertModule(module);
        Feed feed = new Feed();
        feed.setModuleId(module.getModuleId());
        feed.setGuid(link);
        feed.setLink(link);
        app.database.insertFeed(feed);
        return module.getModuleId();
    }

    private int itemCount() {
        // Reads up to 1000 items from offset 0, far more than any feed here serves.
        return app.database.getFeedItems(ALL, 1000, 0, false).size();
    }

    @Test
    public void rssAndAtomItemsAreRead() throws Exception {
        // The podcast RSS feed yields two new items and the Atom feed one.
        assertEquals(2, (int) app.feedUpdater.update(addFeedModule(server.url("/podcast.xml")), true).get());
        assertEquals(1, (int) app.feedUpdater.update(addFeedModule(server.url("/atom.xml")), true).get());

        List<FeedItem> items = app.database.getFeedItems(ALL, 10, 0, false);
        // Expected read order: the Atom item first, then Episode 2.
        assertEquals("Atom episode", items.get(0).getTitle());
        assertEquals(server.url("/media/episode.mp3?e=atom"), items.get(0).getEnclosureLink());
        FeedItem episode2 = items.get(1);
        assertEquals("Episode 2", episode2.getTitle());
        assertEquals(server.url("/episodes/2"), episode2.getLink());
        assertEquals("audio/mpeg", episode2.getEnclosureType());
        // Type and length come from the RSS enclosure, and pubDate is stored as epoch
        // milliseconds.
        assertEquals(Long.valueOf(2085), episode2.getEnclosureLength());
        assertEquals(Long.valueOf(1704189600000L), episode2.getPubDate());
        // Each item links back to its Feed row, here the podcast feed's URL.
        assertEquals(server.url("/podcast.xml"), episode2.getFeed().getLink());
    }

    @Test
    public void secondUpdateAddsOnlyNewItems() throws Exception {
        Long moduleId = addFeedModule(server.addFeed("/news.xml", 3));
        // 3 items are new at first, and 0 on an unchanged feed. Growing the feed to 5 yields only
        // the 2 new ones, so 5 are stored in all.
        assertEquals(3, (int) app.feedUpdater.update(moduleId, true).get());
        assertEquals(0, (int) app.feedUpdater.update(moduleId, true).get());
        server.addFeed("/news.xml", 5);
        assertEquals(2, (int) app.feedUpdater.update(moduleId, true).get());
        assertEquals(5, itemCount());
    }

    @Test
    public void malformedOrFailingFeedLeavesDatabaseAsItWas() throws Exception {
        String link = server.addFeed("/news.xml", 2);
        Long moduleId = addFeedModule(link);
        app.feedUpdater.update(moduleId, true).get();

        // The feed is replaced first by unparsable content, then by a 500 response; each update
        // reports 0 new items.
        server.addMalformed("/news.xml");
        // Clearing the log here means only entries from the two failing updates are counted below.
        ShadowLog.clear();
        assertEquals(0, (int) app.feedUpdater.update(moduleId, true).get());
        server.addError("/news.xml", 500);
        assertEquals(0, (int) app.feedUpdater.update(moduleId, true).get());

        // The two items from the first update survive both failures untouched.
        assertEquals(2, itemCount());
        int logged = 0;
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            if (log.throwable != null) {
                logged++;
            }
        }
        // At least two entries carry a throwable, one for each failed update.
        assertTrue(logged >= 2);
    }
}
