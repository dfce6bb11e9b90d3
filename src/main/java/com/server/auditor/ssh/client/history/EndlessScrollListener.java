package com.server.auditor.ssh.client.history;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.app.App;

/**
 * Asks for another page once the first visible position comes within visibleThreshold of the end.
 * Example: with 40 items, first visible 36 gives 36 + 5 > 40, so a page is requested. It starts in
 * the loading state, so nothing is requested until the count first grows or finishLoading is
 * called.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    private GridLayoutManager layoutManager;
    // True if we are still waiting for the last set of data to load.
    private volatile boolean loading = true;

    public abstract boolean loadMore(final int offset);

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void finishLoading() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // A shrinking list resets the baseline, and an empty list goes back to the loading state
        // until items arrive.
        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }

        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        if (!loading && (firstVisibleItem + visibleThreshold) > totalItemCount) {
            loading = true;
            // The offset is the size of the full history table, not the visible item count.
            loadMore(App.getInstance().getFullHistoryDbAdapter().getFullItemsList().size());
            previousTotal = layoutManager.getItemCount();
        }
    }
}
