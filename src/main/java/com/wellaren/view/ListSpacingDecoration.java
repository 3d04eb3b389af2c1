package com.wellaren.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical spacing for a list (or the rows of a grid): {@code spacing} between rows, {@code top}
 * above the first row and {@code bottom} below the last.
 */
public class ListSpacingDecoration extends RecyclerView.ItemDecoration {
    protected final int spacing;
    private final int top;
    private final int bottom;

    public ListSpacingDecoration(int spacing, int top, int bottom) {
        this.spacing = spacing;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as ones being removed, get no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int row = rowOf(parent, position);
        int lastRow = rowOf(parent, state.getItemCount() - 1);
        // A grid or list with a single row gets both top and bottom.
        outRect.top = row == 0 ? top : spacing;
        if (row == lastRow) {
            outRect.bottom = bottom;
        }
        // Called last, so subclasses set left and right after top and bottom.
        setSideOffsets(outRect, view, parent);
    }

    /** The gaps left and right of an item with a position; a list has none. */
    protected void setSideOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent) {
    }

    /**
     * Row of a position. In a grid of 3 columns with all spans 1, position 7 is row 2. In a list,
     * each item is its own row.
     */
    static int rowOf(RecyclerView parent, int position) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) parent.getLayoutManager();
            return glm.getSpanSizeLookup().getSpanGroupIndex(position, glm.getSpanCount());
        }
        return position;
    }
}
