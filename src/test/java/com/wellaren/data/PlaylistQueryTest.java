package com.wellaren.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.wellaren.context.ApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The where-clauses ExoMediaPlaylistFragment passes, on a known set of rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class PlaylistQueryTest {
    private Database db;
    private Long audioFeed;
    private Long videoFeed;
    private final List<FeedItem> rows = new ArrayList<FeedItem>();

    @Before
    public void setUp() {
        db = ((ApplicationContext) RuntimeEnvironment.getApplication()).database;
        audioFeed = feed("audio");
        videoFeed = feed("video");
        // 60 audio items (item i published at i), 5 video items, 1 item without enclosure.
        for (int i = 1; i <= 60; i++) {
            rows.add(item(audioFeed, i, "audio/mpeg"));
        }
        for (int i = 61; i <= 65; i++) {
            rows.add(item(videoFeed, i, "video/mp4"));
        }
        FeedItem noEnclosure = item(audioFeed, 66, null);
        noEnclosure.setEnclosureLink(null);
        rows.add(noEnclosure);
        rows.get(9).setIsDeleted(true);      // item 10
        rows.get(62).setIsDeleted(true);     // item 63
        rows.get(2).setIsStar(true);         // item 3
        rows.get(9).setIsStar(true);         // item 10, deleted
        rows.get(4).setPlayDate(300L);       // item 5, played last
        rows.get(6).setPlayDate(100L);       // item 7
        rows.get(61).setPlayDate(200L);      // item 62
        rows.get(9).setPlayDate(400L);       // item 10, deleted
        db.insertFeedItems(rows);
    }

    private Long feed(String title) {
        Feed feed = new Feed();
        feed.setTitle(title);
        db.insertFeed(feed);
        return feed.getFeedId();
    }

    private FeedItem item(Long feedId, int n, String type) {
        FeedItem item = new FeedItem();
        item.setFeedId(feedId);
        item.setTitle("" + n);
        item.setPubDate((long) n);
        item.setEnclosureLink("http://127.0.0.1/" + n);
        item.setEnclosureType(type);
        return item;
    }

    private static List<String> titles(List<FeedItem> items) {
        List<String> titles = new ArrayList<String>();
        for (FeedItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void allPagesOf50NewestFirstWithoutDeleted() {
        List<FeedItem> first = db.getFeedItems("EnclosureLink is not null AND IsDeleted = 0", 50, 0, false);
        List<FeedItem> second = db.getFeedItems("EnclosureLink is not null AND IsDeleted = 0", 50, 50L, false);
        assertEquals(50, first.size());
        assertEquals("65", first.get(0).getTitle());
        assertEquals(13, second.size()); // 65 with enclosures, minus 2 deleted
        assertEquals("1", second.get(12).getTitle());
        List<String> all = titles(first);
        all.addAll(titles(second));
        assertFalse(all.contains("10"));
        assertFalse(all.contains("63"));
        assertFalse(all.contains("66"));
    }

    @Test
    public void filtersByTypeStarFeedIdsAndPlayOrder() {
        assertEquals(Arrays.asList("65", "64", "62", "61"),
                titles(db.getFeedItems("EnclosureLink is not null AND EnclosureType LIKE '%video%' AND IsDeleted = 0", 50, 0, false)));
        assertEquals(59, db.getFeedItems("EnclosureLink is not null AND EnclosureType LIKE '%audio%' AND IsDeleted = 0", 100, 0, false).size());
        assertEquals(Arrays.asList("3"),
                titles(db.getFeedItems("EnclosureLink is not null AND IsStar = 1 AND IsDeleted = 0", 50, 0, false)));
        assertEquals(Arrays.asList("65", "64", "62", "61"),
                titles(db.getFeedItemsByFeed("EnclosureLink is not null AND IsDeleted = 0", videoFeed, 50, 0, false)));
        List<Long> ids = Arrays.asList(rows.get(0).getFeedItemId(), rows.get(9).getFeedItemId(), rows.get(64).getFeedItemId());
        assertEquals(Arrays.asList("65", "1"),
                titles(db.getFeedItemsByIds("EnclosureLink is not null AND IsDeleted = 0", 50, 0, ids, false)));
        assertEquals(Arrays.asList("5", "62", "7"),
                titles(db.getPlayedFeedItems("EnclosureLink is not null AND PlayDate IS NOT NULL AND IsDeleted = 0", 50, 0)));
    }

    @Test
    public void deleteAndUndo() {
        FeedItem item = rows.get(0);
        String where = "EnclosureLink is not null AND IsDeleted = 0";
        db.setFeedItemDeleted(item, true);
        assertEquals(62, db.getFeedItems(where, 100, 0, false).size());
        db.setFeedItemDeleted(item, false);
        assertEquals(63, db.getFeedItems(where, 100, 0, false).size());
    }
}
