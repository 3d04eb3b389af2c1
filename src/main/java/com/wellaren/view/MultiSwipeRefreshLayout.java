/*
 * Lets pull-to-refresh work when the scrolling content is several children rather than one:
 * canChildScrollUp, asked before a pull starts, checks each id given to setSwipeableChildren.
 */
package com.wellaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose pull starts a refresh only when every shown child named by
 * {@link #setSwipeableChildren(int...)} is scrolled to its top.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private int[] swipeableChildIds;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildIds = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        // With no ids set, the layout's own single-child check decides.
        if (swipeableChildIds == null || swipeableChildIds.length == 0) {
            return super.canChildScrollUp();
        }
        for (int id : swipeableChildIds) {
            View child = findViewById(id);
            // Missing or hidden children are skipped; any shown child that can still scroll toward
            // its top blocks the refresh.
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
