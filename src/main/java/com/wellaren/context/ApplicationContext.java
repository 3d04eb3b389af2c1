package com.wellaren.context;

import android.app.Application;

import com.wellaren.data.Database;
import com.wellaren.data.FeedUpdater;
import com.wellaren.metadata.Metadata;
import com.wellaren.metadata.MetadataAppSync;
import com.wellaren.metadata.MetadataManager;

import java.io.IOException;

public class ApplicationContext extends Application {

    // Data layer [data]: metadata, settings, database (seeded on first start), feed updates
    public Metadata metadata;
    public MetadataAppSync metadataAppSync;
    public MetadataManager metadataManager;
    public Settings settings;
    public Database database;
    public FeedUpdater feedUpdater;

    void initData() {
        try {
            metadata = MetadataManager.load(this);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + MetadataManager.ASSET, e);
        }
        metadataAppSync = metadata.MetadataAppSync;
        metadataManager = new MetadataManager(metadata);
        settings = new Settings(this, "Dark".equals(metadata.MetadataSetting.DefaultTheme));
        database = new Database(this, metadata);
        metadataManager.bindFeeds(database.getFeeds());
        feedUpdater = new FeedUpdater(database, settings);
    }
    // end data layer

    @Override
    public void onCreate() {
        super.onCreate();
        initData();
    }
}
