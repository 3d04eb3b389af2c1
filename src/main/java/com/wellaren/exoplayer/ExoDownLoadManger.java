package com.wellaren.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * The app's one ExoPlayer DownloadManager (its own database, a download cache in the app's
 * files, an HTTP data source) and the DownloadTracker over it. ApplicationContext calls init;
 * the manager is built on the first getSingle().
 */
public class ExoDownLoadManger {
    /**
     * The application context, so the singleton holds no activity.
     */
    private static Context appContext;
    private static ExoDownLoadManger single;

    public final SimpleCache downloadCache;
    public final DownloadManager downloadManager;
    private final DownloadTracker downloadTracker;

    /** Records the application. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ExoDownLoadManger getSingle() {
        // Null until init has run.
        if (single == null && appContext != null) {
            single = new ExoDownLoadManger(appContext);
        }
        return single;
    }

    private ExoDownLoadManger(Context context) {
        StandaloneDatabaseProvider databaseProvider = new StandaloneDatabaseProvider(context);
        // One SimpleCache per folder can exist in a process, which is one reason there is one
        // instance. NoOpCacheEvictor never evicts, so downloads stay until removed.
        downloadCache = new SimpleCache(new File(context.getFilesDir(), "exo_downloads"),
                new NoOpCacheEvictor(), databaseProvider);
        downloadManager = new DownloadManager(context, databaseProvider, downloadCache,
                new DefaultHttpDataSource.Factory(), Executors.newFixedThreadPool(2));
        // Built before resumeDownloads, so the tracker's listener sees the restarted downloads'
        // changes.
        downloadTracker = new DownloadTracker(downloadManager);
        // Lifts the manager-wide pause only. Downloads stopped with a stop reason stay stopped.
        downloadManager.resumeDownloads();
    }

    public DownloadTracker getExoDownloadTracker() {
        return downloadTracker;
    }
}
