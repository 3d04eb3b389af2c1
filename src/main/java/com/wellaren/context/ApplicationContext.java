package com.wellaren.context;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.wellaren.data.Database;
import com.wellaren.data.FeedUpdater;
import com.wellaren.metadata.Metadata;
import com.wellaren.metadata.MetadataAppSync;
import com.wellaren.metadata.MetadataManager;
import com.wellaren.player.MiniPlayer;

import java.io.IOException;

import app.common.analytics.Analytics;
import app.common.util.ErrorLogger;
import crashreport.handler.CrashExceptionHandler;
import crashreport.handler.CrashUtil;

/**
 * The app's Application: creates and holds the managers the screens share, and the state they pass
 * between them.
 */
public class ApplicationContext extends Application {

    public ThemeManager themeManager;
    public MiniPlayer miniPlayer;
    public Analytics analytics;
    public ActivityTracker activityTracker;

    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    public Long playingFeedItemId;
    public int playbackState;
    public Long selectedFeedId;
    public int mode;
    public int screenSizeCategory;
    public boolean isSmallScreen;
    public boolean pauseOnScroll;
    public boolean isForeground;

    public Metadata metadata;
    public MetadataAppSync metadataAppSync;
    public MetadataManager metadataManager;
    public Settings settings;
    public Database database;
    public FeedUpdater feedUpdater;

    /**
     * Loads the metadata, then opens the database, which seeds itself from it on first start.
     */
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

    @Override
    public void onCreate() {
        super.onCreate();

        // created first, so it reads the handler that was installed before it
        CrashUtil.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler());

        initData();
        themeManager = new ThemeManager(this, settings);
        analytics = new Analytics();
        activityTracker = new ActivityTracker(this);
        miniPlayer = new MiniPlayer(this);
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ErrorLogger.log(ex);
            return "";
        }
    }

    public void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public boolean shouldLoadAds() {
        return metadataAppSync != null && metadataAppSync.IsValid && metadataAppSync.IsShowAd;
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
