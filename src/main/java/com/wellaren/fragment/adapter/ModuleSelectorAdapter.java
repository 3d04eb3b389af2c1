/*
 * Turns ModuleItem entries into grid rows of three kinds, chosen from the item's type string.
 * "_GROUP" maps to TYPE_GROUP and "_HEADER" to TYPE_HEADER; anything else, null included, maps to
 * TYPE_ITEM. Group and header rows use fixed layouts, while item rows use the layout passed to the
 * constructor. One ViewHolder serves all three kinds and looks up title, image and check views,
 * any of which may be missing from a given layout, so binding fills only the views that were
 * found.
 */
package com.wellaren.fragment.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.las.ratitas.fans.R;
import com.wellaren.fragment.ModuleSelectorFragment.ModuleItem;

import java.util.List;

/**
 * The module selector's grid: a full-width "_GROUP" title row, a cell per module (image, title,
 * a check while selected) in the given item layout, and a closing "_HEADER" spacer row.
 */
public class ModuleSelectorAdapter extends ItemListAdapter<ModuleItem, ModuleSelectorAdapter.ViewHolder> {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_HEADER = 2;

    public final int itemLayout;

    /**
     * Only the items and the item-row layout are stored; the context is not kept.
     */
    public ModuleSelectorAdapter(Context context, List<ModuleItem> items, int itemLayout) {
        super(items);
        this.itemLayout = itemLayout;
    }

    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).type;
        if ("_GROUP".equals(type)) {
            return TYPE_GROUP;
        }
        if ("_HEADER".equals(type)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Example: viewType 1 gives module_selector_group_item, 2 gives
        // module_selector_header_item, and 0 or any other value gives itemLayout.
        int layout = viewType == TYPE_GROUP ? R.layout.module_selector_group_item
                : viewType == TYPE_HEADER ? R.layout.module_selector_header_item : itemLayout;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ModuleItem item = items.get(position);
        // The views are null when the inflated layout lacks their id, so each one is checked
        // before use.
        if (holder.title != null) {
            holder.title.setText(item.title);
        }
        if (holder.image != null) {
            // The placeholder comes from the item's icon through CellHolder.iconResource, and it
            // is set on every bind so that a recycled row shows the current module's icon.
            holder.image.getHierarchy().setPlaceholderImage(ExploreChannelAdapter.CellHolder.iconResource(holder.itemView.getContext(), item.icon));
            // Only the first image link is loaded. A null or empty list passes a null URI, so a
            // recycled row drops the previous module's image.
            holder.image.setImageURI(item.imageUrls != null && !item.imageUrls.isEmpty() ? Uri.parse(item.imageUrls.get(0)) : null);
        }
        if (holder.check != null) {
            holder.check.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final SimpleDraweeView image;
        public final View check;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            image = v.findViewById(R.id.image);
            check = v.findViewById(R.id.check);
        }
    }
}
