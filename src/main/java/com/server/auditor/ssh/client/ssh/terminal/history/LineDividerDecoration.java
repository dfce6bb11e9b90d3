/*
 * Item decoration that draws a line drawable below every visible row, across the list's width
 * inside its horizontal padding.
 */
package com.server.auditor.ssh.client.ssh.terminal.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public LineDividerDecoration(Context context) {
        this.divider = ContextCompat.getDrawable(context, R.drawable.line_divider);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        int paddingLeft = recyclerView.getPaddingLeft();
        int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
            // The line starts just below the row's bottom margin and is as tall as the drawable's
            // intrinsic height. For example, a row ending at 100 with a 4 px bottom margin and a 2
            // px drawable gets a line from 104 to 106.
            int bottom = childAt.getBottom() + layoutParams.bottomMargin;
            int intrinsicHeight = this.divider.getIntrinsicHeight() + bottom;
            this.divider.setBounds(paddingLeft, bottom, width, intrinsicHeight);
            this.divider.draw(canvas);
        }
    }
}
