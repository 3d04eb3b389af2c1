/*
 * Drives one lazily built ExoPlayer and the mini player view inside MainActivity's
 * bottom_sheet_frame. Both play overloads record what is playing, choose a MediaSource and pass it
 * to start. start builds the player on first use, prepares and starts the source, applies the
 * stored speed and skip-silence settings through refresh, and shows the sheet. bind redraws the
 * title, the play/pause icon and the speed label, inflating the mini_player layout into the frame
 * the first time. bind runs after every player state change, and both show and bind do nothing
 * until a title is set or while no MainActivity is available.
 */
package com.wellaren.player;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.las.ratitas.fans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.FeedItem;
import com.wellaren.exoplayer.ExoDownLoadManger;
import com.wellaren.fragment.ExoMediaPlayerSpeedFragment;

import java.io.File;

import lib.core.player.PlayerState;

/**
 * The mini player in MainActivity's bottom sheet frame: the playing title, play/pause and a
 * speed button, over one ExoPlayer.
 */
public class MiniPlayer {

    public final ApplicationContext appContext;
    public ExoPlayer player;
    /**
     * Set by start and null until the first play, which keeps show and bind from drawing an empty
     * sheet.
     */
    private String title;

    public MiniPlayer(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    public void play(File file) {
        // A local file has no feed item, so the player state's active id is set to -1 and the
        // app's playing item id to null.
        PlayerState.activeItemId = -1;
        appContext.playingFeedItemId = null;
        start(new DefaultMediaSourceFactory(appContext).createMediaSource(MediaItem.fromUri(Uri.fromFile(file))), file.getName());
    }

    /** Plays the item's enclosure, from its downloaded copy when there is one. */
    public void play(FeedItem item) {
        // Items without an enclosure link are ignored, and whatever is playing keeps running.
        if (item == null || item.getEnclosureLink() == null) {
            return;
        }
        PlayerState.activeItemId = item.getFeedItemId();
        appContext.playingFeedItemId = item.getFeedItemId();
        // The same timestamp is written to the item in memory and to the database before playback
        // starts.
        long now = System.currentTimeMillis();
        item.setPlayDate(now);
        appContext.database.setPlayDate(item.getFeedItemId(), now);
        ExoDownLoadManger downloads = ExoDownLoadManger.getSingle();
        // The download lookup is keyed by the media URL; without a download manager the stream
        // path below is used.
        Download download = downloads == null ? null : downloads.getExoDownloadTracker().getDownload(item.getMediaUrl());
        if (download != null && download.state == Download.STATE_COMPLETED) {
            // A completed download is read through the download cache. The null write sink keeps
            // playback from writing to that cache, and the upstream factory serves any bytes the
            // cache lacks.
            CacheDataSource.Factory cached = new CacheDataSource.Factory()
                    .setCache(downloads.downloadCache)
                    .setUpstreamDataSourceFactory(new DefaultDataSource.Factory(appContext))
                    .setCacheWriteDataSinkFactory(null);
            start(new ProgressiveMediaSource.Factory(cached).createMediaSource(download.request.toMediaItem()), item.getTitle());
        } else {
            start(new DefaultMediaSourceFactory(appContext).createMediaSource(MediaItem.fromUri(item.getMediaUrl())), item.getTitle());
        }
    }

    private void start(MediaSource source, String title) {
        this.title = title;
        // The player and its listener are created once and reused for every later source. Each
        // callback stores the state on appContext and redraws the view.
        if (player == null) {
            player = new ExoPlayer.Builder(appContext).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    appContext.playbackState = state;
                    bind();
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    bind();
                }
            });
        }
        // setMediaSource replaces whatever was loaded, so each play call switches to the new
        // source instead of queueing it.
        player.setMediaSource(source);
        player.prepare();
        player.setPlayWhenReady(true);
        // The state is copied at once, so appContext.playbackState matches the new source without
        // waiting for a listener callback.
        appContext.playbackState = player.getPlaybackState();
        refresh();
        show();
    }

    /** Applies the stored playback speed and skip silence to the player. */
    public void refresh() {
        // Before the first play there is no player, so only the view is redrawn. The speed is read
        // from settings on each call, so a changed setting takes effect when refresh runs.
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(appContext.settings.getPlaybackSpeed()));
            player.setSkipSilenceEnabled(appContext.settings.isSkipSilence());
        }
        bind();
    }

    public ViewGroup getFrame() {
        MainActivity mainActivity = appContext.activityTracker.getMainActivity();
        // Null when no MainActivity is tracked; show, hide and bind then skip their work.
        return mainActivity == null ? null : mainActivity.findViewById(R.id.bottom_sheet_frame);
    }

    /** Shows the sheet, expanded (the playlist syncs its rows while it is), once something has been played. */
    public void show() {
        View frame = getFrame();
        if (frame != null && title != null) {
            bind();
            frame.setVisibility(View.VISIBLE);
            BottomSheetBehavior.from(frame).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void hide() {
        View frame = getFrame();
        if (frame != null) {
            // Hiding only changes visibility: the player keeps running and the inflated sheet
            // stays in the frame.
            frame.setVisibility(View.GONE);
        }
    }

    private void bind() {
        ViewGroup frame = getFrame();
        if (frame == null || title == null) {
            return;
        }
        TextView titleView = frame.findViewById(R.id.mini_player_title);
        // A missing title view means this frame has not yet received the sheet, so the sheet is
        // inflated, added and wired once; later binds only update text and icon.
        if (titleView == null) {
            View sheet = LayoutInflater.from(frame.getContext()).inflate(R.layout.mini_player, frame, false);
            frame.addView(sheet);
            titleView = sheet.findViewById(R.id.mini_player_title);
            // Dark theme styling is applied once, when the sheet is inflated.
            if (appContext.themeManager.isDarkTheme()) {
                sheet.setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_dark);
                titleView.setTextColor(Color.WHITE);
                ((TextView) sheet.findViewById(R.id.mini_player_speed)).setTextColor(Color.WHITE);
            }
            // Toggling playWhenReady pauses without losing the position. The player already exists
            // here, because bind inflates the sheet only after start has set the title and built
            // the player.
            sheet.findViewById(R.id.mini_player_play_pause).setOnClickListener(v -> {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                bind();
            });
            // The speed dialog opens on whichever MainActivity is tracked at click time.
            sheet.findViewById(R.id.mini_player_speed).setOnClickListener(v ->
                    ExoMediaPlayerSpeedFragment.newInstance().show(
                            appContext.activityTracker.getMainActivity().getSupportFragmentManager(), "MediaPlayerSpeed"));
        }
        // The icon follows playWhenReady, not isPlaying, so it shows pause while buffering with
        // playback requested. Example: a stored speed of 1.5 fills media_speed_label with "1.5".
        titleView.setText(title);
        ((ImageButton) frame.findViewById(R.id.mini_player_play_pause)).setImageResource(
                player != null && player.getPlayWhenReady() ? R.drawable.media_pause : R.drawable.media_play);
        ((TextView) frame.findViewById(R.id.mini_player_speed)).setText(
                appContext.getString(R.string.media_speed_label, String.valueOf(appContext.settings.getPlaybackSpeed())));
    }
}
