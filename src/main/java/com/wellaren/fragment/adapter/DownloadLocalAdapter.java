package com.wellaren.fragment.adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of the download folder, one row each (name and size); the row's action button calls
 * the OnItemActionListener.
 */
public class DownloadLocalAdapter extends ItemListAdapter<File, DownloadLocalAdapter.Holder> {

    public interface OnItemActionListener {
        void onItemAction(int position, View view);
    }

    private final ApplicationContext appContext;
    private final int layoutRes;
    private OnItemActionListener onItemActionListener;

    public DownloadLocalAdapter(ApplicationContext appContext, List<File> files, int layoutRes) {
        super(new ArrayList<>());
        this.appContext = appContext;
        this.layoutRes = layoutRes;
        if (files != null) {
            items.addAll(files);
        }
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        onItemActionListener = listener;
    }

    // Keeps its own copy of the files
    @Override
    public void setItems(List<File> files) {
        items.clear();
        items.addAll(files);
        notifyDataSetChanged();
    }

    public void remove(File file) {
        items.remove(file);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        File file = items.get(position);
        holder.name.setText(file.getName());
        holder.size.setText(Formatter.formatFileSize(appContext, file.length()));
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemActionListener != null) {
                    onItemActionListener.onItemAction(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView size;
        final ImageButton action;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.download_row_name);
            size = view.findViewById(R.id.download_row_size);
            action = view.findViewById(R.id.download_row_action);
        }
    }
}
