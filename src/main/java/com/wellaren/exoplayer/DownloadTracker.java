package com.wellaren.exoplayer;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;

import app.common.util.ErrorLogger;

/**
 * The downloads of ExoPlayer's DownloadManager by media Uri, kept current by the manager's
 * listener. A request's id is the feed item's id and its data the item's title.
 */
public class DownloadTracker {
    /** The stop reason pauseDownload sets. */
    private static final int STOP_REASON_PAUSED = 1;

    /**
     * The listener and callers on other threads share the map, so every access locks the map
     * itself.
     */
    private final DownloadManager downloadManager;
    private final HashMap<Uri, Download> downloads = new HashMap<>();

    public DownloadTracker(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
        // The listener is registered before the index is read, so changes made while seeding still
        // reach the map.
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager manager, Download download,
                    @Nullable Exception finalException) {
                synchronized (downloads) {
                    downloads.put(download.request.uri, download);
                }
            }

            @Override
            public void onDownloadRemoved(DownloadManager manager, Download download) {
                synchronized (downloads) {
                    downloads.remove(download.request.uri);
                }
            }
        });
        // Seeds the map with downloads already stored, finished ones included. On IOException only
        // the listener's entries fill it.
        try (DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads()) {
            while (cursor.moveToNext()) {
                Download download = cursor.getDownload();
                downloads.put(download.request.uri, download);
            }
        } catch (IOException ex) {
            ErrorLogger.log(ex);
        }
    }

    /** A copy, so callers on other threads may iterate it while the listener updates. */
    public HashMap<Uri, Download> getDownloads() {
        synchronized (downloads) {
            return new HashMap<>(downloads);
        }
    }

    @Nullable
    public Download getDownload(Uri uri) {
        synchronized (downloads) {
            return downloads.get(uri);
        }
    }

    /**
     * Queues the enclosure as a progressive download. Enclosures are single files, so no track
     * selection is asked for and the fragment manager, extension and renderers go unused.
     */
    public void download(FragmentManager fragmentManager, String id, String title, Uri uri,
            String extension, RenderersFactory renderersFactory) {
        // A null title is stored as empty bytes.
        DownloadRequest request = new DownloadRequest.Builder(id, uri)
                .setData(Util.getUtf8Bytes(title == null ? "" : title))
                .build();
        downloadManager.addDownload(request);
    }

    public void pause(Uri uri) {
        // An unknown Uri does nothing, as in resume and remove.
        Download download = getDownload(uri);
        if (download != null) {
            // A nonzero stop reason halts the download and keeps its data. STOP_REASON_NONE in
            // resume() lets it run again.
            downloadManager.setStopReason(download.request.id, STOP_REASON_PAUSED);
        }
    }

    public void resume(Uri uri) {
        Download download = getDownload(uri);
        if (download != null) {
            downloadManager.setStopReason(download.request.id, Download.STOP_REASON_NONE);
        }
    }

    public void remove(Uri uri) {
        Download download = getDownload(uri);
        if (download != null) {
            // Deletes the downloaded data; onDownloadRemoved then drops the map entry.
            downloadManager.removeDownload(download.request.id);
        }
    }
}
