/*
 * Adds the same spacing around every RecyclerView item: horizontal spacing on the left and right,
 * and vertical spacing on the top and bottom. Vertical spacing can be changed after construction,
 * while horizontal spacing stays fixed.
 */
package com.server.auditor.ssh.client.groups;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int horizontalSpacing;
    private int verticalSpacing;

    /**
     * A new value applies from the next getItemOffsets call, because offsets are read from the
     * fields each time.
     */
    public void setVerticalSpacing(int i) {
        this.verticalSpacing = i;
    }

    public SpacingItemDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.ItemDecoration
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        int dimensionPixelSize = recyclerView.getContext().getResources().getDimensionPixelSize(R.dimen.host_column_width);
        int columns = recyclerView.getContext().getResources().getDisplayMetrics().widthPixels / dimensionPixelSize;
        // Each side gets the full spacing, so neighbours are separated by twice the value; with 8
        // px horizontal spacing, adjacent items sit 16 px apart.
        rect.right = this.horizontalSpacing;
        rect.left = this.horizontalSpacing;
        rect.bottom = this.verticalSpacing;
        rect.top = this.verticalSpacing;
    }
}
