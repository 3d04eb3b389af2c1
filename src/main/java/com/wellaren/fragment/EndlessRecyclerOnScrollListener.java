package com.wellaren.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once the list scrolls within visibleThreshold items of its end, then waits
 * until the item count grows before it can fire again.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    public int previousTotal = 0; // The total number of items in the data set after the last load
    /**
     * Starts true, so nothing loads until the first data raises the item count above
     * previousTotal.
     */
    public boolean loading = true; // True if we are still waiting for the last set of data to load.
    public int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    public int firstVisibleItem, visibleItemCount, totalItemCount;

    public int currentPage = 1;

    public LinearLayoutManager layoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void resetState() {
        this.previousTotal = 0;
        // Back to the initial state: the next scroll takes the reloaded count as the base before
        // another page can be requested, and pages count from the first again.
        this.loading = true;
        this.currentPage = 1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (layoutManager == null) {
            return;
        }

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        if (loading) {
            // Only growth ends the wait. If a load adds no items, loading stays true and no
            // further page is ever requested.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 20 items, 8 visible and the first visible at 7, 12 <= 12, so page 2 is
        // requested.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached

            currentPage++;

            onLoadMore(currentPage);

            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
