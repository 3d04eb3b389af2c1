/*
 * Lists MediaStoreItem entries in a RecyclerView and uses each item's itemType directly as the
 * view type: 0 inflates media_local_header, and any other value inflates media_local_cell. Both
 * layouts share one Holder that looks up only the media_local_name text view. Binding therefore
 * does the same work for every row: it sets the name and a footer colour picked from the current
 * theme.
 */
package com.wellaren.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.mediastore.MediaStoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * MediaStore folders or files: an item of itemType 0 is a full-width header with the folder
 * name, any other a cell with its name.
 */
public class MediaLocalFolderAdapter extends ItemListAdapter<MediaStoreItem, MediaLocalFolderAdapter.Holder> {
    private final ApplicationContext appContext;

    public MediaLocalFolderAdapter(ApplicationContext appContext, List<MediaStoreItem> items) {
        // A null list becomes an empty one, so getItemCount and the other base-class calls never
        // see null.
        super(items != null ? items : new ArrayList<>());
        this.appContext = appContext;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an item with itemType 0 gets the header layout, and one with itemType 3 gets a
        // cell.
        return items.get(position).itemType;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 0 ? R.layout.media_local_header : R.layout.media_local_cell;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(items.get(position).name);
        // The colour is read again on each bind, so a theme switch reaches rows as soon as they
        // are rebound.
        holder.name.setTextColor(appContext.getResources().getColor(appContext.themeManager.isDarkTheme()
                ? R.color.theme_dark_footer : R.color.theme_light_footer));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.media_local_name);
        }
    }
}
