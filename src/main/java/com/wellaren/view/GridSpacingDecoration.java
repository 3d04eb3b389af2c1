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
public class GridSpacingDecoration extends ListSpacingDecoration {

    public GridSpacingDecoration(int spacing, int top, int bottom) {
        super(spacing, top, bottom);
    }

    @Override
    protected void setSideOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent) {
        // Other layout managers or params get no side gaps.
        if (parent.getLayoutManager() instanceof GridLayoutManager
                && view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            // Example: 3 columns, spacing 12 gives left/right of 0/8, 4/4, 8/0. Each cell loses 8,
            // and neighbours sit 12 apart.
            int start = lp.getSpanIndex();
            int end = start + lp.getSpanSize();
            // Integer division can leave gaps 1 px off.
            if (lp.getSpanSize() < spanCount) {
                // Each column gives up the same width, so the cells stay equal.
                outRect.left = start * spacing / spanCount;
                outRect.right = spacing - end * spacing / spanCount;
            }
        }
    }
}
