/*
 * Reads the bundled metadata.json asset into a Metadata object with Gson and answers lookups on
 * that object. The static load returns the parsed Metadata, and a MetadataManager is then built
 * around it. getModuleByGuid finds a default module by guid. bindFeeds fills the metadata's
 * moduleFeeds map from a list of database feeds.
 */
package com.wellaren.metadata;

import android.content.Context;

import com.google.gson.Gson;
import com.wellaren.data.Feed;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Loads the metadata asset and looks up its modules and feeds.
 */
public class MetadataManager {
    public static final String ASSET = "metadata.json";

    private final Metadata metadata;

    public MetadataManager(Metadata metadata) {
        this.metadata = metadata;
    }

    public static Metadata load(Context context) throws IOException {
        // The asset is read as UTF-8, and try-with-resources closes the reader even when parsing
        // throws. A failure to open the asset surfaces as IOException.
        try (Reader reader = new InputStreamReader(context.getAssets().open(ASSET), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Metadata.class);
        }
    }

    public MetadataModule getModuleByGuid(String guid) {
        // A null guid or a metadata without modules gives null, the same as no match.
        if (guid == null || metadata.modules == null) {
            return null;
        }
        for (MetadataModule module : metadata.modules) {
            if (guid.equals(module.Guid)) {
                return module;
            }
        }
        return null;
    }

    /** Fills metadata.moduleFeeds: the metadata feed of each database feed, matched by guid. */
    public void bindFeeds(List<Feed> feeds) {
        // The map is cleared first, so feeds missing from the new list lose their old entries.
        metadata.moduleFeeds.clear();
        if (metadata.modules == null) {
            return;
        }
        // Every database feed is checked against every module's feeds. When two metadata feeds
        // share a guid, the later one wins for that feed id.
        for (Feed feed : feeds) {
            for (MetadataModule module : metadata.modules) {
                if (module.Feeds == null) {
                    continue;
                }
                for (MetadataModuleFeed moduleFeed : module.Feeds) {
                    if (moduleFeed.Guid != null && moduleFeed.Guid.equals(feed.getGuid())) {
                        metadata.moduleFeeds.put(feed.getFeedId(), moduleFeed);
                    }
                }
            }
        }
    }
}
