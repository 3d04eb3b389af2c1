package com.wellaren.fragment.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * An adapter over a list of items: one row per item; setItems shows a new list, updateItem
 * rebinds an item's row.
 */
public abstract class ItemListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * The list is held as given, not copied. Changes made to it directly need a notify call.
     */
    public List<T> items;

    protected ItemListAdapter(List<T> items) {
        this.items = items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Every row is rebound, because nothing here compares the old list with the new one.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void updateItem(T item) {
        // indexOf matches by equals and finds only the first match. An item not in the list is
        // ignored.
        int position = items.indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
