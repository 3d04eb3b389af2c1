package com.wellaren.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for a grid: {@code spacing} between neighbouring cells across and down, {@code top}
 * above the first row and {@code bottom} below the last. Cells that span the whole row get no
 * side gaps.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int top;
    private final int bottom;

    public GridSpacingDecoration(int spacing, int top, int bottom) {
        this.spacing = spacing;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int row = ListSpacingDecoration.rowOf(parent, position);
        int lastRow = ListSpacingDecoration.rowOf(parent, state.getItemCount() - 1);
        outRect.top = row == 0 ? top : spacing;
        if (row == lastRow) {
            outRect.bottom = bottom;
        }

        if (parent.getLayoutManager() instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int start = lp.getSpanIndex();
            int end = start + lp.getSpanSize();
            if (lp.getSpanSize() < spanCount) {
                // Each column gives up the same width, so the cells stay equal.
                outRect.left = start * spacing / spanCount;
                outRect.right = spacing - end * spacing / spanCount;
            }
        }
    }
}
