/*
 * Keeps modules, their feeds and the feeds' items in three SQLite tables through SQLiteOpenHelper,
 * which creates the schema and inserts the metadata's modules and feeds when the database file is
 * first opened. Module and feed reads map each row to a Module or Feed object. Item reads go
 * through queryItems, which pages with LIMIT and OFFSET and attaches each item's Feed from a map
 * of all feeds built per call. Item queries put the caller's where text into the SQL as it is, and
 * bind their own ids, limit and offset as parameters. insertFeedItems adds a batch in one
 * transaction.
 */
package com.wellaren.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellaren.metadata.Metadata;
import com.wellaren.metadata.MetadataModule;
import com.wellaren.metadata.MetadataModuleFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's SQLite database: modules, feeds and feed items. Created and seeded with the
 * metadata's default modules on the first start. The where-clauses callers pass are used as
 * they are; values go in as parameters.
 */
public class Database extends SQLiteOpenHelper {
    /**
     * The file name on the device; a different name would open a new, empty database.
     */
    public static final String NAME = "wellaren.db";
    /**
     * SQLiteOpenHelper calls onUpgrade when this number is higher than the one stored in the
     * database file.
     */
    private static final int VERSION = 1;

    /**
     * FeedItemId breaks ties between items with the same PubDate, so pages read by offset neither
     * overlap nor skip rows.
     */
    private static final String ORDER_NEWEST = "PubDate DESC, FeedItemId DESC";
    private static final String ORDER_OLDEST = "PubDate ASC, FeedItemId ASC";

    private final Metadata metadata;

    public Database(Context context, Metadata metadata) {
        super(context, NAME, null, VERSION);
        this.metadata = metadata;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flags are INTEGER 0 or 1, NOT NULL with a default of 0; getBool reads any non-zero value
        // as true.
        db.execSQL("CREATE TABLE modules (ModuleId INTEGER PRIMARY KEY AUTOINCREMENT, Type TEXT, Name TEXT, GroupName TEXT,"
                + " SortOrder INTEGER NOT NULL DEFAULT 0, Guid TEXT, Icon TEXT, Layout TEXT, JsonData TEXT, StatusLabel TEXT,"
                + " IsAdded INTEGER NOT NULL DEFAULT 0, IsTab INTEGER NOT NULL DEFAULT 0, IsStickyOnTop INTEGER NOT NULL DEFAULT 0,"
                + " IsCreatedByUser INTEGER NOT NULL DEFAULT 0, IsCheckable INTEGER NOT NULL DEFAULT 0, IsExplorable INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE feeds (FeedId INTEGER PRIMARY KEY AUTOINCREMENT, ModuleId INTEGER, Guid TEXT, Title TEXT, Link TEXT,"
                + " ImageLink TEXT, FavIcon TEXT, IsCreatedByUser INTEGER NOT NULL DEFAULT 0, IsTextRTL INTEGER NOT NULL DEFAULT 0,"
                + " IsOpenLinkExtBrowser INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE feeditems (FeedItemId INTEGER PRIMARY KEY AUTOINCREMENT, FeedId INTEGER, Guid TEXT, Title TEXT,"
                + " Link TEXT, Description TEXT, PubDate INTEGER, EnclosureLink TEXT, EnclosureType TEXT, EnclosureLength INTEGER,"
                + " EnclosureCurrentPosition INTEGER, EnclosureDuration INTEGER, IsRead INTEGER NOT NULL DEFAULT 0,"
                + " IsStar INTEGER NOT NULL DEFAULT 0, IsDeleted INTEGER NOT NULL DEFAULT 0, PlayDate INTEGER)");
        // Serves the FeedId filters and the FeedId IN sub-selects of the item queries.
        db.execSQL("CREATE INDEX feeditems_feed ON feeditems (FeedId)");
        // SQLiteOpenHelper runs onCreate in a transaction, so if a seed insert throws, the tables
        // are rolled back too and the next open starts over.
        seed(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The metadata's default modules and their feeds; runs once, when the database is created. */
    private void seed(SQLiteDatabase db) {
        // Without metadata modules, the database starts with empty tables.
        if (metadata == null || metadata.modules == null) {
            return;
        }
        // Modules are inserted in list order, so their generated ids follow the metadata's order.
        for (MetadataModule m : metadata.modules) {
            Module module = new Module();
            module.setType(m.Type);
            module.setName(m.Name);
            module.setGroupName(m.GroupName);
            module.setSortOrder(m.SortOrder);
            module.setGuid(m.Guid);
            module.setIcon(m.Icon);
            module.setLayout(m.Layout);
            module.setJsonData(m.JsonData);
            module.setStatusLabel(m.StatusLabel);
            module.setIsAdded(m.IsAdded);
            module.setIsTab(m.IsTab);
            module.setIsStickyOnTop(m.IsStickyOnTop);
            module.setIsCheckable(m.IsCheckable);
            module.setIsExplorable(m.IsExplorable);
            // The new row id ties this module's feeds to it; insertOrThrow throws instead of
            // returning -1 on failure.
            long moduleId = db.insertOrThrow("modules", null, values(module));
            if (m.Feeds != null) {
                for (MetadataModuleFeed f : m.Feeds) {
                    Feed feed = new Feed();
                    feed.setModuleId(moduleId);
                    feed.setGuid(f.Guid);
                    feed.setTitle(f.Title);
                    feed.setLink(f.Link);
                    feed.setImageLink(f.ImageLink);
                    feed.setIsTextRTL(f.IsTextRTL);
                    feed.setIsOpenLinkExtBrowser(f.IsOpenLinkExtBrowser);
                    db.insertOrThrow("feeds", null, values(feed));
                }
            }
        }
    }

    /**
     * Called by a screen that is done with the database. The connection is shared by every
     * screen and background update for the app's life, so it stays open: closing it here would
     * break a feed update or task still writing.
     */
    public void release() {
    }

    // Modules

    public List<Module> getModules() {
        // Ordered by SortOrder, then by ModuleId when orders are equal.
        return queryModules(null, null);
    }

    public Module getModule(Long moduleId) {
        List<Module> modules = queryModules("ModuleId = ?", new String[]{String.valueOf(moduleId)});
        // Returns null when no row has the id; a null moduleId becomes the text "null" and matches
        // no row.
        return modules.isEmpty() ? null : modules.get(0);
    }

    public List<Module> getModulesByGuid(String guid) {
        // Guid is not unique in the schema, so several modules can match.
        return queryModules("Guid = ?", new String[]{guid});
    }

    public void insertModule(Module module) {
        // values() leaves ModuleId out, so SQLite assigns it and the new id is written back into
        // the object.
        module.setModuleId(getWritableDatabase().insertOrThrow("modules", null, values(module)));
    }

    public void setModuleIsAdded(Long moduleId, boolean isAdded) {
        ContentValues cv = new ContentValues();
        // A Boolean is stored as 1 or 0.
        cv.put("IsAdded", isAdded);
        updateModule(moduleId, cv);
    }

    public void setModuleIsTab(Long moduleId, boolean isTab) {
        ContentValues cv = new ContentValues();
        cv.put("IsTab", isTab);
        updateModule(moduleId, cv);
    }

    public void setModuleLayout(Long moduleId, String layout) {
        ContentValues cv = new ContentValues();
        cv.put("Layout", layout);
        updateModule(moduleId, cv);
    }

    /** Every module falls back to the default layout. */
    public void clearModuleLayouts() {
        ContentValues cv = new ContentValues();
        // There is no where-clause, so Layout is set to NULL in every row.
        cv.putNull("Layout");
        getWritableDatabase().update("modules", cv, null, null);
    }

    /** Renames a FeedGroup module and stores its ExploreGroupData JSON. */
    public void saveGroup(long moduleId, String name, String jsonData) {
        ContentValues cv = new ContentValues();
        cv.put("Name", name);
        cv.put("JsonData", jsonData);
        updateModule(moduleId, cv);
    }

    private void updateModule(Long moduleId, ContentValues cv) {
        // An id with no row updates nothing and raises no error.
        getWritableDatabase().update("modules", cv, "ModuleId = ?", new String[]{String.valueOf(moduleId)});
    }

    private List<Module> queryModules(String selection, String[] args) {
        List<Module> modules = new ArrayList<Module>();
        // The cursor closes on leaving the block, also when mapping a row throws.
        try (Cursor c = getReadableDatabase().query("modules", null, selection, args, null, null, "SortOrder, ModuleId")) {
            while (c.moveToNext()) {
                Module m = new Module();
                m.setModuleId(getLong(c, "ModuleId"));
                m.setType(getString(c, "Type"));
                m.setName(getString(c, "Name"));
                m.setGroupName(getString(c, "GroupName"));
                // SortOrder is NOT NULL, so it is read as a plain int.
                m.setSortOrder(c.getInt(c.getColumnIndexOrThrow("SortOrder")));
                m.setGuid(getString(c, "Guid"));
                m.setIcon(getString(c, "Icon"));
                m.setLayout(getString(c, "Layout"));
                m.setJsonData(getString(c, "JsonData"));
                m.setStatusLabel(getString(c, "StatusLabel"));
                m.setIsAdded(getBool(c, "IsAdded"));
                m.setIsTab(getBool(c, "IsTab"));
                m.setIsStickyOnTop(getBool(c, "IsStickyOnTop"));
                m.setIsCreatedByUser(getBool(c, "IsCreatedByUser"));
                m.setIsCheckable(getBool(c, "IsCheckable"));
                m.setIsExplorable(getBool(c, "IsExplorable"));
                modules.add(m);
            }
        }
        return modules;
    }

    private static ContentValues values(Module m) {
        ContentValues cv = new ContentValues();
        cv.put("Type", m.getType());
        cv.put("Name", m.getName());
        cv.put("GroupName", m.getGroupName());
        cv.put("SortOrder", m.getSortOrder());
        cv.put("Guid", m.getGuid());
        cv.put("Icon", m.getIcon());
        cv.put("Layout", m.getLayout());
        cv.put("JsonData", m.getJsonData());
        cv.put("StatusLabel", m.getStatusLabel());
        cv.put("IsAdded", m.getIsAdded());
        cv.put("IsTab", m.getIsTab());
        cv.put("IsStickyOnTop", m.getIsStickyOnTop());
        cv.put("IsCreatedByUser", m.getIsCreatedByUser());
        cv.put("IsCheckable", m.getIsCheckable());
        cv.put("IsExplorable", m.getIsExplorable());
        return cv;
    }

    // Feeds

    public List<Feed> getFeeds() {
        return queryFeeds(null, null);
    }

    /** The feeds of a module; moduleId null gives every feed. */
    public List<Feed> getFeedsByModule(Long moduleId) {
        // null means every feed, not the feeds without a module.
        if (moduleId == null) {
            return getFeeds();
        }
        return queryFeeds("ModuleId = ?", new String[]{String.valueOf(moduleId)});
    }

    public void insertFeed(Feed feed) {
        // FeedId is left out of values(), so SQLite assigns it and it is written back.
        feed.setFeedId(getWritableDatabase().insertOrThrow("feeds", null, values(feed)));
    }

    private List<Feed> queryFeeds(String selection, String[] args) {
        List<Feed> feeds = new ArrayList<Feed>();
        // Ordered by FeedId, which rises with each insert.
        try (Cursor c = getReadableDatabase().query("feeds", null, selection, args, null, null, "FeedId")) {
            while (c.moveToNext()) {
                Feed f = new Feed();
                f.setFeedId(getLong(c, "FeedId"));
                // ModuleId may be NULL, which getLong returns as null.
                f.setModuleId(getLong(c, "ModuleId"));
                f.setGuid(getString(c, "Guid"));
                f.setTitle(getString(c, "Title"));
                f.setLink(getString(c, "Link"));
                f.setImageLink(getString(c, "ImageLink"));
                f.setFavIcon(getString(c, "FavIcon"));
                f.setIsCreatedByUser(getBool(c, "IsCreatedByUser"));
                f.setIsTextRTL(getBool(c, "IsTextRTL"));
                f.setIsOpenLinkExtBrowser(getBool(c, "IsOpenLinkExtBrowser"));
                feeds.add(f);
            }
        }
        return feeds;
    }

    private static ContentValues values(Feed f) {
        ContentValues cv = new ContentValues();
        cv.put("ModuleId", f.getModuleId());
        cv.put("Guid", f.getGuid());
        cv.put("Title", f.getTitle());
        cv.put("Link", f.getLink());
        cv.put("ImageLink", f.getImageLink());
        cv.put("FavIcon", f.getFavIcon());
        cv.put("IsCreatedByUser", f.getIsCreatedByUser());
        cv.put("IsTextRTL", f.getIsTextRTL());
        cv.put("IsOpenLinkExtBrowser", f.getIsOpenLinkExtBrowser());
        return cv;
    }

    // Feed items

    /** Items matching where, newest first (oldest first when ascending), limit rows from offset. */
    public List<FeedItem> getFeedItems(String where, int limit, long offset, boolean ascending) {
        // Only limit and offset are bound, after where, so where must hold no ? placeholders of
        // its own.
        return queryItems(where, new String[0], ascending ? ORDER_OLDEST : ORDER_NEWEST, limit, offset);
    }

    public List<FeedItem> getFeedItemsByFeed(String where, Long feedId, int limit, long offset, boolean ascending) {
        // where is wrapped in parentheses so an OR inside it cannot bypass the feed filter:
        // "IsRead = 0 OR IsStar = 1" becomes "(IsRead = 0 OR IsStar = 1) AND FeedId = ?".
        return queryItems("(" + where + ") AND FeedId = ?", new String[]{String.valueOf(feedId)},
                ascending ? ORDER_OLDEST : ORDER_NEWEST, limit, offset);
    }

    /** Items of the feeds of the given modules (a Feed module, or a FeedGroup's moduleIds). */
    public List<FeedItem> getFeedItemsByModules(String where, List<Long> moduleIds, int limit, long offset, boolean ascending) {
        // No module ids means no rows, so an empty list is returned without a query.
        if (moduleIds == null || moduleIds.isEmpty()) {
            return new ArrayList<FeedItem>();
        }
        String[] args = args(moduleIds);
        // Module ids [4, 7] give "ModuleId IN (?,?)" with args "4" and "7"; queryItems then adds
        // the limit and offset after them.
        return queryItems("(" + where + ") AND FeedId IN (SELECT FeedId FROM feeds WHERE ModuleId IN (" + placeholders(args.length) + "))",
                args, ascending ? ORDER_OLDEST : ORDER_NEWEST, limit, offset);
    }

    public List<FeedItem> getFeedItemsByIds(String where, int limit, long offset, List<Long> ids, boolean ascending) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<FeedItem>();
        }
        String[] args = args(ids);
        // The same pattern on the items' own ids; the result follows the chosen date order, not
        // the order of ids.
        return queryItems("(" + where + ") AND FeedItemId IN (" + placeholders(args.length) + ")", args,
                ascending ? ORDER_OLDEST : ORDER_NEWEST, limit, offset);
    }

    /** Played items, the last played first. */
    public List<FeedItem> getPlayedFeedItems(String where, int limit, long offset) {
        // SQLite sorts NULL lowest, so with DESC, items never played come last unless where
        // excludes them.
        return queryItems(where, new String[0], "PlayDate DESC, FeedItemId DESC", limit, offset);
    }

    public void setFeedItemDeleted(FeedItem item, boolean deleted) {
        ContentValues cv = new ContentValues();
        cv.put("IsDeleted", deleted);
        updateItem(item.getFeedItemId(), cv);
        // The object is changed only after the update call returns, so a throwing update leaves it
        // as it was.
        item.setIsDeleted(deleted);
    }

    public void setFeedItemRead(FeedItem item, boolean read) {
        ContentValues cv = new ContentValues();
        cv.put("IsRead", read);
        updateItem(item.getFeedItemId(), cv);
        item.setIsRead(read);
    }

    /**
     * Takes only the id, so a FeedItem object the caller holds keeps its old IsStar value.
     */
    public void setFeedItemStar(Long feedItemId, boolean star) {
        ContentValues cv = new ContentValues();
        cv.put("IsStar", star);
        updateItem(feedItemId, cv);
    }

    public void setEnclosurePosition(Long feedItemId, long position) {
        ContentValues cv = new ContentValues();
        cv.put("EnclosureCurrentPosition", position);
        updateItem(feedItemId, cv);
    }

    /** Marks the item played now (the History list's order). */
    public void setPlayDate(Long feedItemId, long playDate) {
        // PlayDate sets the order of getPlayedFeedItems.
        ContentValues cv = new ContentValues();
        cv.put("PlayDate", playDate);
        updateItem(feedItemId, cv);
    }

    /** Whether the feed already has an item with this guid or link. */
    public boolean hasFeedItem(Long feedId, String guid, String link) {
        // The guid is the key when present; otherwise the link is.
        String key = guid != null ? guid : link;
        if (key == null) {
            return false;
        }
        // Both parameters get the key when link is null: guid "g1" with no link checks Guid = 'g1'
        // OR Link = 'g1', and no guid with link "L" checks 'L' against both columns.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM feeditems WHERE FeedId = ? AND (Guid = ? OR Link = ?) LIMIT 1",
                new String[]{String.valueOf(feedId), key, link != null ? link : key})) {
            // True when at least one row matched; LIMIT 1 stops at the first.
            return c.moveToFirst();
        }
    }

    /** Adds the items in one transaction; sets each new id. */
    public void insertFeedItems(List<FeedItem> items) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction: a failing insert skips setTransactionSuccessful, so endTransaction
        // rolls back every row of the batch.
        db.beginTransaction();
        try {
            for (FeedItem item : items) {
                item.setFeedItemId(db.insertOrThrow("feeditems", null, values(item)));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void updateItem(Long feedItemId, ContentValues cv) {
        // Matches by id, as for modules; an unknown id changes nothing.
        getWritableDatabase().update("feeditems", cv, "FeedItemId = ?", new String[]{String.valueOf(feedItemId)});
    }

    private List<FeedItem> queryItems(String where, String[] args, String orderBy, int limit, long offset) {
        // LIMIT ? OFFSET ? come last in the SQL, so their values go after the caller's args: args
        // ["4","7"], limit 20 and offset 40 give ["4","7","20","40"].
        String[] allArgs = new String[args.length + 2];
        System.arraycopy(args, 0, allArgs, 0, args.length);
        allArgs[args.length] = String.valueOf(limit);
        allArgs[args.length + 1] = String.valueOf(offset);
        // All feeds are loaded into a map by id on each call so that each item gets its Feed; an
        // item whose FeedId has no feed row gets null.
        Map<Long, Feed> feeds = new HashMap<Long, Feed>();
        for (Feed feed : getFeeds()) {
            feeds.put(feed.getFeedId(), feed);
        }
        List<FeedItem> items = new ArrayList<FeedItem>();
        // where and orderBy are joined into the SQL text; only the array's values are bound.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM feeditems WHERE " + where + " ORDER BY " + orderBy + " LIMIT ? OFFSET ?", allArgs)) {
            while (c.moveToNext()) {
                FeedItem item = new FeedItem();
                item.setFeedItemId(getLong(c, "FeedItemId"));
                item.setFeedId(getLong(c, "FeedId"));
                item.setFeed(feeds.get(item.getFeedId()));
                item.setGuid(getString(c, "Guid"));
                item.setTitle(getString(c, "Title"));
                item.setLink(getString(c, "Link"));
                item.setDescription(getString(c, "Description"));
                item.setPubDate(getLong(c, "PubDate"));
                item.setEnclosureLink(getString(c, "EnclosureLink"));
                item.setEnclosureType(getString(c, "EnclosureType"));
                item.setEnclosureLength(getLong(c, "EnclosureLength"));
                Long position = getLong(c, "EnclosureCurrentPosition");
                // A NULL position leaves the FeedItem's own default instead of passing null to the
                // setter.
                if (position != null) {
                    item.setEnclosureCurrentPosition(position);
                }
                item.setEnclosureDuration(getLong(c, "EnclosureDuration"));
                item.setIsRead(getBool(c, "IsRead"));
                item.setIsStar(getBool(c, "IsStar"));
                item.setIsDeleted(getBool(c, "IsDeleted"));
                item.setPlayDate(getLong(c, "PlayDate"));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * FeedItemId is left out, so each insert in insertFeedItems gets a new generated id.
     */
    private static ContentValues values(FeedItem item) {
        ContentValues cv = new ContentValues();
        cv.put("FeedId", item.getFeedId());
        cv.put("Guid", item.getGuid());
        cv.put("Title", item.getTitle());
        cv.put("Link", item.getLink());
        cv.put("Description", item.getDescription());
        cv.put("PubDate", item.getPubDate());
        cv.put("EnclosureLink", item.getEnclosureLink());
        cv.put("EnclosureType", item.getEnclosureType());
        cv.put("EnclosureLength", item.getEnclosureLength());
        cv.put("EnclosureCurrentPosition", item.getEnclosureCurrentPosition());
        cv.put("EnclosureDuration", item.getEnclosureDuration());
        cv.put("IsRead", item.getIsRead());
        cv.put("IsStar", item.getIsStar());
        cv.put("IsDeleted", item.getIsDeleted());
        cv.put("PlayDate", item.getPlayDate());
        return cv;
    }

    private static String[] args(List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            // String.valueOf turns a null id into "null", which matches no integer id.
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }

    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // placeholders(3) gives "?,?,?"; its count must match the args bound with it.
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static Long getLong(Cursor c, String column) {
        int i = c.getColumnIndexOrThrow(column);
        // SQL NULL comes back as null, not 0, so nullable columns keep the difference.
        return c.isNull(i) ? null : c.getLong(i);
    }

    private static String getString(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static boolean getBool(Cursor c, String column) {
        // 0 is false and any other integer is true.
        return c.getInt(c.getColumnIndexOrThrow(column)) != 0;
    }
}
