package com.wellaren.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.util.Util;
import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

/**
 * ExoPlayer downloads in grid cells: the title (the request's data) and the state, or the
 * percentage while downloading.
 */
public class ExoDownloadAdapter extends ItemListAdapter<Download, ExoDownloadAdapter.Holder> {
    private final ApplicationContext appContext;
    private final int layoutRes;

    /** inHomeTab: shown inside HomeTabFragment (the cells look the same). */
    public ExoDownloadAdapter(ApplicationContext appContext, List<Download> downloads, int layoutRes,
            boolean inHomeTab) {
        super(downloads != null ? downloads : new ArrayList<>());
        this.appContext = appContext;
        this.layoutRes = layoutRes;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Download download = items.get(position);
        holder.title.setText(Util.fromUtf8Bytes(download.request.data));
        holder.state.setText(getStateText(download));
    }

    public String getStateText(Download download) {
        switch (download.state) {
            case Download.STATE_DOWNLOADING:
                return Math.round(Math.max(0, download.getPercentDownloaded())) + "%";
            case Download.STATE_COMPLETED:
                return appContext.getString(R.string.download_state_completed);
            case Download.STATE_STOPPED:
                return appContext.getString(R.string.download_state_paused);
            case Download.STATE_FAILED:
                return appContext.getString(R.string.download_state_failed);
            default:
                return appContext.getString(R.string.download_state_queued);
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView state;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.media_grid_title);
            state = view.findViewById(R.id.media_grid_state);
        }
    }
}
