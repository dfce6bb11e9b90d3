/*
 * Tells the grid how many columns each item fills: items with negative view types take the whole
 * row, and the others take one cell.
 */
package com.server.auditor.ssh.client.ui;

import androidx.recyclerview.widget.GridLayoutManager;

class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    final AdaptiveGridController owner;
    final int fullSpan;

    GridSpanSizeLookup(AdaptiveGridController adaptiveGridController, int spanCount) {
        super();
        this.owner = adaptiveGridController;
        this.fullSpan = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        // Returns 0 once the controller has detached, has no adapter, or the position is past the
        // item count.
        if (owner.recyclerView == null || owner.recyclerView.getAdapter() == null || owner.recyclerView.getAdapter().getItemCount() <= position) {
            return 0;
        }
        // Items with a negative view type span the whole row
        if (owner.recyclerView.getAdapter().getItemViewType(position) < 0) {
            return fullSpan;
        }
        return 1;
    }
}
