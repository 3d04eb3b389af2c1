package com.wellaren.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Feed;
import com.wellaren.data.FeedItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The media playlist rows: title, feed, duration or progress, download state, star and playing
 * mark, and a play button. A null item is a spacer row.
 */
public class ExoMediaPlaylistAdapter extends ItemListAdapter<FeedItem, RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SPACER = 1;

    private final ApplicationContext app;
    private final View.OnClickListener playListener;
    private final Hashtable<Long, Feed> feedMap;
    private final int layoutRes;
    private final int spacing;
    private final boolean showNotes;

    /**
     * @param playListener gets the play button's clicks (the row's FeedItem is the view's tag);
     *                     null plays the item in the mini player
     */
    public ExoMediaPlaylistAdapter(ApplicationContext app, List<FeedItem> items, View.OnClickListener playListener,
                                   Hashtable<Long, Feed> feedMap, int layoutRes, int spacing,
                                   boolean showImages, boolean showFeedTitle, boolean showNotes) {
        super(items != null ? items : new ArrayList<>());
        this.app = app;
        this.playListener = playListener != null ? playListener : v -> app.miniPlayer.play((FeedItem) v.getTag());
        this.feedMap = feedMap;
        this.layoutRes = layoutRes;
        this.spacing = spacing;
        this.showNotes = showNotes;
    }

    @Override
    public FeedItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void setItems(List<FeedItem> items) {
        super.setItems(items != null ? items : new ArrayList<>());
    }

    public void addItems(List<FeedItem> more) {
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public void removeItem(FeedItem item) {
        int position = items.indexOf(item);
        if (position >= 0) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void refreshItem(FeedItem item) {
        updateItem(item);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? TYPE_SPACER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SPACER) {
            View spacer = new View(parent.getContext());
            spacer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacing));
            return new RecyclerView.ViewHolder(spacer) { };
        }
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        FeedItem item = items.get(position);
        if (item == null) {
            return;
        }
        Holder holder = (Holder) viewHolder;
        item.isPlaying = item.getFeedItemId() != null && item.getFeedItemId().equals(app.playingFeedItemId);

        holder.title.setText(item.getTitle());
        holder.title.setAlpha(item.getIsRead() ? 0.6f : 1f);
        Feed feed = item.getFeed() != null ? item.getFeed() : (feedMap != null && item.getFeedId() != null ? feedMap.get(item.getFeedId()) : null);
        holder.feed.setText(feed != null ? feed.getTitle() : "");
        holder.duration.setText(durationText(item));
        holder.notes.setVisibility(showNotes && item.getDescription() != null ? View.VISIBLE : View.GONE);
        holder.notes.setText(item.getDescription());
        holder.download.setText(downloadText(item));
        holder.star.setVisibility(item.getIsStar() ? View.VISIBLE : View.GONE);
        holder.playing.setVisibility(item.isPlaying ? View.VISIBLE : View.GONE);
        holder.play.setTag(item);
        holder.play.setOnClickListener(playListener);
    }

    private String durationText(FeedItem item) {
        Long duration = item.getEnclosureDuration();
        Long position = item.getEnclosureCurrentPosition();
        if (duration == null || duration <= 0) {
            return "";
        }
        if (position != null && position > 0 && position < duration) {
            return time(position) + " / " + time(duration);
        }
        return time(duration);
    }

    private static String time(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private String downloadText(FeedItem item) {
        switch (item.DownloadState) {
            case Download.STATE_COMPLETED:
                return app.getString(R.string.media_downloaded);
            case Download.STATE_DOWNLOADING:
                return Math.max(0, Math.round(item.PercentDownloaded)) + "%";
            case Download.STATE_QUEUED:
            case Download.STATE_STOPPED:
                return app.getString(R.string.media_download_paused);
            case Download.STATE_FAILED:
                return app.getString(R.string.media_download_failed);
            default:
                return "";
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, feed, duration, notes, download;
        final View star, playing;
        final View play;

        Holder(View v) {
            super(v);
            title = v.findViewById(R.id.playlist_item_title);
            feed = v.findViewById(R.id.playlist_item_feed);
            duration = v.findViewById(R.id.playlist_item_duration);
            notes = v.findViewById(R.id.playlist_item_notes);
            download = v.findViewById(R.id.playlist_item_download);
            star = v.findViewById(R.id.playlist_item_star);
            playing = v.findViewById(R.id.playlist_item_playing);
            play = v.findViewById(R.id.playlist_item_play);
        }
    }
}
