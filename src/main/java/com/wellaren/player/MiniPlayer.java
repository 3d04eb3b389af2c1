package com.wellaren.player;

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
import com.las.ratitas.fans.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.FeedItem;
import com.wellaren.fragment.ExoMediaPlayerSpeedFragment;

import java.io.File;

import lib.core.player.PlayerState;

/**
 * The player sheet in MainActivity's bottom_sheet_frame: the playing title, play/pause and a
 * speed button, over one ExoPlayer.
 */
public class MiniPlayer {
    private final ApplicationContext app;
    public ExoPlayer player;
    private String title;

    public MiniPlayer(ApplicationContext app) {
        this.app = app;
    }

    public void play(File file) {
        PlayerState.activeItemId = -1;
        app.playingFeedItemId = null;
        start(MediaItem.fromUri(Uri.fromFile(file)), file.getName());
    }

    /** Plays the item's enclosure, from its downloaded copy when there is one. */
    public void play(FeedItem item) {
        if (item == null || item.getEnclosureLink() == null) {
            return;
        }
        PlayerState.activeItemId = item.getFeedItemId();
        app.playingFeedItemId = item.getFeedItemId();
        long now = System.currentTimeMillis();
        item.setPlayDate(now);
        app.database.setPlayDate(item.getFeedItemId(), now);
        start(MediaItem.fromUri(item.getMediaUrl()), item.getTitle());
    }

    private void start(MediaItem mediaItem, String title) {
        this.title = title;
        if (player == null) {
            player = new ExoPlayer.Builder(app).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    app.playbackState = state;
                    bind();
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    bind();
                }
            });
        }
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
        app.playbackState = player.getPlaybackState();
        refresh();
        show();
    }

    /** Applies the stored playback speed and skip silence to the player. */
    public void refresh() {
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(app.settings.getPlaybackSpeed()));
            player.setSkipSilenceEnabled(app.settings.isSkipSilence());
        }
        bind();
    }

    public void show() {
        View sheet = sheet();
        if (sheet != null && title != null) {
            bind();
            sheet.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        View sheet = sheet();
        if (sheet != null) {
            sheet.setVisibility(View.GONE);
        }
    }

    private ViewGroup sheet() {
        MainActivity activity = app.activityTracker.getMainActivity();
        return activity == null ? null : activity.findViewById(R.id.bottom_sheet_frame);
    }

    private void bind() {
        ViewGroup sheet = sheet();
        if (sheet == null || title == null) {
            return;
        }
        View view = sheet.findViewById(R.id.mini_player_title);
        if (view == null) {
            LayoutInflater.from(sheet.getContext()).inflate(R.layout.mini_player, sheet, true);
            sheet.findViewById(R.id.mini_player_play_pause).setOnClickListener(v -> {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                bind();
            });
            sheet.findViewById(R.id.mini_player_speed).setOnClickListener(v ->
                    ExoMediaPlayerSpeedFragment.newInstance().show(
                            app.activityTracker.getMainActivity().getSupportFragmentManager(), "MediaPlayerSpeed"));
            if (app.themeManager.isDarkTheme()) {
                sheet.getChildAt(sheet.getChildCount() - 1).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_dark);
            }
        }
        ((TextView) sheet.findViewById(R.id.mini_player_title)).setText(title);
        ((ImageButton) sheet.findViewById(R.id.mini_player_play_pause)).setImageResource(
                player != null && player.getPlayWhenReady() ? R.drawable.media_pause : R.drawable.media_play);
        ((TextView) sheet.findViewById(R.id.mini_player_speed)).setText(
                app.getString(R.string.media_speed_label, String.valueOf(app.settings.getPlaybackSpeed())));
    }
}
