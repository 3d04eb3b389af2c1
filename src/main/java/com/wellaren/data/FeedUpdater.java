/*
 * Runs feed refreshes as tasks on one worker thread. update queues a task that walks the module's
 * feeds, and updateFeed downloads each link and hands the stream to parse. parse opens an item at
 * each item or entry tag and fills it through readField until the matching end tag. Only items
 * whose key is new are inserted, and the added count reaches the listener through a Handler on the
 * main looper.
 */
package com.wellaren.data;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.wellaren.context.Settings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.common.util.ErrorLogger;

/**
 * Fetches feeds over HTTP on a background thread and adds the RSS or Atom items the database
 * does not have yet. A feed that fails (HTTP error, malformed XML) is logged and left as it was.
 */
public class FeedUpdater {
    /**
     * Applied to both the connect and the read phase, so a stalled server can hold the worker up
     * to 15 seconds per phase before updateFeed throws.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final String[] DATE_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"};

    private final Database database;
    private final Settings settings;
    /**
     * With a single thread, queued updates run one after another and never check the same feed for
     * duplicates at once; as a daemon thread it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "FeedUpdater");
        t.setDaemon(true);
        return t;
    });

    private Future<Integer> updateAll;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    /** Told on the main thread how many items an update added, when it added any. */
    public interface Listener {
        void onItemsAdded(int added, boolean force);
    }

    public Listener listener;

    public FeedUpdater(Database database, Settings settings) {
        this.database = database;
        this.settings = settings;
    }

    /**
     * Updates the feeds of the module, or every feed when moduleId is null. Without force it
     * runs only when automatic updates are on. The future gives the number of items added.
     */
    public synchronized Future<Integer> update(final Long moduleId, final boolean force) {
        // "sync now" reaches the home tabs and the shown feed page alike: a forced update of every
        // feed asked for while one is still queued or running is served by that one
        if (moduleId == null && force && updateAll != null && !updateAll.isDone()) {
            return updateAll;
        }
        Future<Integer> future = executor.submit(() -> {
            // The auto-update setting is read when the task runs, not when it is queued, so a
            // change made in between still applies.
            if (!force && !settings.isAutoUpdateEnabled()) {
                return 0;
            }
            int added = 0;
            for (Feed feed : database.getFeedsByModule(moduleId)) {
                try {
                    added += updateFeed(feed);
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
            final int result = added;
            // Nothing is posted when no item was added, so the listener hears only about real
            // changes.
            if (result > 0 && listener != null) {
                mainThread.post(() -> listener.onItemsAdded(result, force));
            }
            return added;
        });
        // Recorded while still holding the lock, so the next forced all-feeds call sees this
        // future; module updates and unforced ones are never recorded.
        if (moduleId == null && force) {
            updateAll = future;
        }
        return future;
    }

    private int updateFeed(Feed feed) throws IOException, XmlPullParserException {
        if (feed.getLink() == null) {
            return 0;
        }
        List<FeedItem> parsed;
        HttpURLConnection connection = (HttpURLConnection) new URL(feed.getLink()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request, and any status but 200, such as 304 or 404, ends
            // in an IOException that update logs for this feed.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + feed.getLink());
            }
            try (InputStream in = connection.getInputStream()) {
                parsed = parse(in);
            }
        } finally {
            connection.disconnect();
        }

        List<FeedItem> fresh = new ArrayList<FeedItem>();
        Set<String> seen = new HashSet<String>();
        for (FeedItem item : parsed) {
            // parse already copies the link or enclosure URL into a missing guid, so the key is
            // normally the guid; seen drops a key repeated within the same document before the
            // database is asked, and an item with no key is dropped.
            String key = item.getGuid() != null ? item.getGuid() : item.getLink();
            if (key == null || !seen.add(key) || database.hasFeedItem(feed.getFeedId(), item.getGuid(), item.getLink())) {
                continue;
            }
            item.setFeedId(feed.getFeedId());
            fresh.add(item);
        }
        database.insertFeedItems(fresh);
        return fresh.size();
    }

    /** RSS items and Atom entries of the document; throws on malformed XML. */
    public static List<FeedItem> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, prefixed names such as dc:date arrive as written, which
        // is what the readField switch matches.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<FeedItem> items = new ArrayList<FeedItem>();
        FeedItem item = null;
        long now = System.currentTimeMillis();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item") || name.equals("entry")) {
                    item = new FeedItem();
                } else if (item != null) {
                    readField(parser, name, item);
                }
            } else if (event == XmlPullParser.END_TAG && item != null
                    && (parser.getName().equals("item") || parser.getName().equals("entry"))) {
                if (item.getPubDate() == null) {
                    item.setPubDate(now);
                }
                // The guid falls back to the link and then to the enclosure URL, so updateFeed can
                // key items that have only an enclosure.
                if (item.getGuid() == null) {
                    item.setGuid(item.getLink() != null ? item.getLink() : item.getEnclosureLink());
                }
                items.add(item);
                item = null;
            }
        }
        return items;
    }

    private static void readField(XmlPullParser parser, String name, FeedItem item) throws IOException, XmlPullParserException {
        switch (name) {
            case "title":
                item.setTitle(text(parser));
                break;
            case "guid":
            case "id":
                item.setGuid(text(parser));
                break;
            case "pubDate":
            case "published":
            case "updated":
            case "dc:date":
                // Only the first usable date counts; in an Atom entry with published before
                // updated, published wins. An unparsable date leaves null, so a later date tag can
                // still fill it.
                if (item.getPubDate() == null) {
                    item.setPubDate(parseDate(text(parser)));
                }
                break;
            case "description":
            case "summary":
            case "content":
                // nextText throws on an element holding child tags, so xhtml content is skipped;
                // the first other description, summary or content wins.
                if (item.getDescription() == null && !"xhtml".equals(parser.getAttributeValue(null, "type"))) {
                    item.setDescription(text(parser));
                }
                break;
            case "enclosure":
                setEnclosure(item, parser.getAttributeValue(null, "url"), parser.getAttributeValue(null, "type"),
                        parser.getAttributeValue(null, "length"));
                break;
            case "link":
                // An RSS link carries the URL as text and an Atom link in href; rel=enclosure
                // becomes the enclosure, rel=alternate replaces any earlier link, and other rel
                // values fill only an empty one.
                String href = parser.getAttributeValue(null, "href");
                if (href == null) {
                    item.setLink(text(parser));
                } else if ("enclosure".equals(parser.getAttributeValue(null, "rel"))) {
                    setEnclosure(item, href, parser.getAttributeValue(null, "type"), parser.getAttributeValue(null, "length"));
                } else if (item.getLink() == null || "alternate".equals(parser.getAttributeValue(null, "rel"))) {
                    item.setLink(href);
                }
                break;
            default:
                break;
        }
    }

    private static void setEnclosure(FeedItem item, String url, String type, String length) {
        if (url == null || item.getEnclosureLink() != null) {
            return;
        }
        item.setEnclosureLink(url);
        item.setEnclosureType(type);
        try {
            // A padded length is trimmed before parsing, and a non-numeric one stores null instead
            // of failing the item.
            item.setEnclosureLength(length == null ? null : Long.valueOf(length.trim()));
        } catch (NumberFormatException ex) {
            item.setEnclosureLength(null);
        }
    }

    private static String text(XmlPullParser parser) throws IOException, XmlPullParserException {
        String text = parser.nextText();
        return text == null ? null : text.trim();
    }

    private static Long parseDate(String value) {
        if (value == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            try {
                // Patterns are tried in order, first match wins, each with Locale.US so English
                // month and day names parse on any device locale. Example: an ISO value without
                // fraction seconds fails the first four patterns and parses with the fifth; a
                // value no pattern fits gives null.
                return new SimpleDateFormat(format, Locale.US).parse(value).getTime();
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return null;
    }
}
