/*
 * Creates the objects the app's screens share when the process starts, and keeps them in public
 * fields that other code reads from the application context, along with shared state such as the
 * playing item and the screen size. onCreate installs crash handling first. initData then loads
 * the metadata asset and builds the settings, the database and the feed updater, whose listener
 * sends each added count to onItemsAdded. The theme, analytics, activity tracker, mini player and
 * image and download helpers follow. onItemsAdded refreshes the live MainActivity's counters and,
 * for an update that is not forced and with notifications on, posts one notification.
 */
package com.wellaren.context;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.las.ratitas.fans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.data.Database;
import com.wellaren.data.FileManager;
import com.wellaren.data.ItemManager;
import com.wellaren.exoplayer.ExoDownLoadManger;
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

    /**
     * One pool for the whole process, so RecyclerViews given it can reuse each other's item views.
     */
    public final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    public Long playingFeedItemId;
    public int playbackState;
    public Long selectedFeedId;
    public int mode;
    /**
     * ActivityHelper writes these on resume and on configuration change; they stay zero and false
     * until an activity first does so.
     */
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

    public ImageCache imageCache;
    public FileManager fileManager;
    public ItemManager itemManager;

    /**
     * Loads the metadata, then opens the database, which seeds itself from it on first start.
     */
    void initData() {
        try {
            metadata = MetadataManager.load(this);
        } catch (IOException e) {
            // A missing or unreadable metadata asset stops the app at start, since everything
            // after this needs it.
            throw new IllegalStateException("Cannot read " + MetadataManager.ASSET, e);
        }
        metadataAppSync = metadata.MetadataAppSync;
        metadataManager = new MetadataManager(metadata);
        // The metadata's DefaultTheme only sets the default until the user picks a theme; any
        // value other than exactly "Dark", null included, means light.
        settings = new Settings(this, "Dark".equals(metadata.MetadataSetting.DefaultTheme));
        database = new Database(this, metadata);
        // getFeeds opens the database here for the first time, so SQLiteOpenHelper runs onCreate
        // and seeds it from the metadata before the feeds are read.
        metadataManager.bindFeeds(database.getFeeds());
        feedUpdater = new FeedUpdater(database, settings);
        feedUpdater.listener = this::onItemsAdded;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // created first, so it reads the handler that was installed before it
        CrashUtil.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashExceptionHandler());

        // Must come before ThemeManager, which takes the settings that initData creates.
        initData();
        themeManager = new ThemeManager(this, settings);
        analytics = new Analytics();
        activityTracker = new ActivityTracker(this);
        miniPlayer = new MiniPlayer(this);
        initDownloads();
    }

    /** Fresco, the download folder, and ExoPlayer's download manager (built on first use). */
    void initDownloads() {
        // Fresco must be initialized before ImageCache reads the disk cache through
        // ImagePipelineFactory.getInstance(), which fails otherwise.
        Fresco.initialize(this);
        imageCache = new ImageCache();
        fileManager = new FileManager(this);
        itemManager = new ItemManager(this);
        ExoDownLoadManger.init(this);
    }

    /**
     * An update added items: the shown lists reload and, after an automatic update, "Notify new
     * items" tells how many.
     */
    public void onItemsAdded(int added, boolean force) {
        // Null when no MainActivity is alive, as when an update finishes with no screen open.
        MainActivity mainActivity = activityTracker.getMainActivity();
        if (mainActivity != null) {
            mainActivity.updateCounters();
        }
        if (!force && settings.isNotificationEnabled()) {
            notifyNewItems(added);
        }
    }

    /** One notification counting the new items, with the ringtone, vibration and light the settings choose. */
    void notifyNewItems(int added) {
        Uri sound = settings.getRingtone();
        // a channel's sound, vibration and light are fixed once it is made: a channel for each choice
        String channelId = "new_items_" + settings.isVibrate() + "_" + settings.isFlashlight() + "_" + sound;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Below API 26 there are no channels, and the sound, vibration and lights set on the
        // builder below take effect instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.settings_notifications_new_items), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.enableVibration(settings.isVibrate());
            channel.enableLights(settings.isFlashlight());
            manager.createNotificationChannel(channel);
        }
        // The count is both the plural quantity and the format argument of the text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.sync_now)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getResources().getQuantityString(R.plurals.notification_new_items, added, added))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .setSound(sound);
        if (settings.isVibrate()) {
            // In milliseconds: wait 0, vibrate 300, pause 200, vibrate 300.
            builder.setVibrate(new long[]{0, 300, 200, 300});
        }
        if (settings.isFlashlight()) {
            builder.setLights(Color.WHITE, 500, 2000);
        }
        // A fixed id, so a new notification replaces the previous one instead of adding another.
        manager.notify(R.id.notification_new_items, builder.build());
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ErrorLogger.log(ex);
            // Empty rather than null on failure, so callers can format the result directly.
            return "";
        }
    }

    public void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Needed because this is the application, not an activity; starting an activity from a
        // non-activity context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public boolean shouldLoadAds() {
        // Ads load only when sync metadata exists, is valid and allows them.
        return metadataAppSync != null && metadataAppSync.IsValid && metadataAppSync.IsShowAd;
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
