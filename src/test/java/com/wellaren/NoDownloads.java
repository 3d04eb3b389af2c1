package com.wellaren;

import com.wellaren.exoplayer.ExoDownLoadManger;

/** The download manager lives as long as the test process, through every test's application: a test that lists downloads starts with none. */
public final class NoDownloads {
    public static void clear() {
        ExoDownLoadManger.getSingle().downloadManager.removeAllDownloads();
        Wait.until(() -> ExoDownLoadManger.getSingle().getExoDownloadTracker().getDownloads().isEmpty());
    }
}
