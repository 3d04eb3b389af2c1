package com.wellaren.data;

import com.wellaren.context.ApplicationContext;
import com.wellaren.exoplayer.ExoDownLoadManger;

/**
 * Feed item actions the screens share: the stored read state and the item's ExoPlayer download.
 */
public class ItemManager {
    private final ApplicationContext app;

    public ItemManager(ApplicationContext app) {
        this.app = app;
    }

    /** Stores the item's IsRead. */
    public void updateReadState(FeedItem item) {
        // Writes whatever IsRead the item holds now; the caller sets it first.
        app.database.setFeedItemRead(item, item.getIsRead());
    }

    public void removeDownload(FeedItem item) {
        // Downloads are keyed by media Uri. An item with no tracked download is left alone.
        ExoDownLoadManger.getSingle().getExoDownloadTracker().remove(item.getMediaUrl());
    }

    public void pauseDownload(FeedItem item) {
        ExoDownLoadManger.getSingle().getExoDownloadTracker().pause(item.getMediaUrl());
    }

    public void resumeDownload(FeedItem item) {
        ExoDownLoadManger.getSingle().getExoDownloadTracker().resume(item.getMediaUrl());
    }
}
