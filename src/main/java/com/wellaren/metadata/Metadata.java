package com.wellaren.metadata;

import com.wellaren.data.Feed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's metadata, read with Gson from the metadata.json asset at start.
 */
public class Metadata {
    /**
     * Field names must match the JSON keys, capitalised ones included. transient fields below are
     * skipped by Gson, so metadata.json never sets them.
     */
    public MetadataSetting MetadataSetting;
    public MetadataApplication MetadataApplication;
    public MetadataAppSync MetadataAppSync;
    /** The default modules; the first start seeds the database with them. */
    public List<MetadataModule> modules;

    /** Metadata feed of each seeded feed, by the feed's database id (filled at start). */
    public transient Map<Long, MetadataModuleFeed> moduleFeeds = new HashMap<Long, MetadataModuleFeed>();
    /** The database's feeds as a screen last loaded them. */
    public transient List<Feed> feeds;
}
