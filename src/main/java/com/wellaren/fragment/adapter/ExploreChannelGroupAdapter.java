/*
 * Adapts a list of ExploreItem entries to a RecyclerView with two row kinds. An item whose kind is
 * "_HEADER" gets a plain holder over the explore_header_row layout, and every other item gets an
 * ExploreChannelAdapter.CellHolder over the cellLayout given to the constructor. Binding fills
 * only cell holders, passing the item's title, icon, image links and checked flag, so header rows
 * carry no data. The view-type ids come from ExploreChannelAdapter, so both adapters tell header
 * and cell rows apart with the same numbers.
 */
package com.wellaren.fragment.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.ExploreChannelGroupFragment;
import com.wellaren.fragment.ExploreChannelGroupFragment.ExploreItem;

import java.util.List;

/**
 * The feeds a group can hold, as cells that show a mark when checked, ending with a _HEADER spacer.
 */
public class ExploreChannelGroupAdapter extends ItemListAdapter<ExploreItem, RecyclerView.ViewHolder> {
    public ApplicationContext appContext;
    public int cellLayout;

    public ExploreChannelGroupAdapter(ApplicationContext appContext, ExploreChannelGroupFragment fragment, List<ExploreItem> items, int cellLayout) {
        super(items);
        this.appContext = appContext;
        this.cellLayout = cellLayout;
    }

    @Override
    public int getItemViewType(int position) {
        // The constant is compared first, so an item with a null kind counts as a cell instead of
        // throwing.
        return "_HEADER".equals(items.get(position).kind) ? ExploreChannelAdapter.TYPE_HEADER : ExploreChannelAdapter.TYPE_CELL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == ExploreChannelAdapter.TYPE_HEADER) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the spacer
            // needs no fields of its own.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.explore_header_row, parent, false)) {
            };
        }
        return new ExploreChannelAdapter.CellHolder(inflater.inflate(cellLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header holders fail this check and are left as inflated.
        if (holder instanceof ExploreChannelAdapter.CellHolder) {
            ExploreItem item = items.get(position);
            ((ExploreChannelAdapter.CellHolder) holder).bind(appContext, item.title, item.icon, item.imageUrls, item.checked, false);
        }
    }
}
