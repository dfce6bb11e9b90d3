/*
 * Keeps a RecyclerView grid's column count matched to the view's width. attach registers a
 * LayoutChangeListener whose calls reach onLayoutChanged, which posts the recount to the view;
 * setup recounts at once. Each recount installs a fresh GridLayoutManager with a
 * GridSpanSizeLookup that reads this controller's recyclerView, and reports it to the optional
 * callback. detach unregisters the listener and clears state so the controller can attach again.
 */
package com.server.auditor.ssh.client.ui;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

public class AdaptiveGridController {
    /**
     * Starts at 0, so a view that is not yet laid out, with width 0, is skipped.
     */
    private int lastWidth = 0;
    private GridLayoutCallback listener;
    RecyclerView recyclerView;
    private View.OnLayoutChangeListener layoutChangeListener;
    private GridLayoutManager layoutManager;

    private void recalculateColumns(Activity activity, int columnWidth) {
        if (recyclerView == null) {
            return;
        }
        int width = recyclerView.getWidth();
        //if width not changed, grid don't need calculate columns
        if (width == lastWidth) {
            return;
        }

        //calculate new column numbers
        int newSpanCount = width / columnWidth;
        if (newSpanCount < 1) {
            newSpanCount = 1;
        }

        //create new layout manager
        layoutManager = new GridLayoutManager(activity, newSpanCount);
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this, newSpanCount));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getAdapter().notifyDataSetChanged();
        lastWidth = width;
        if (listener != null) {
            listener.onLayoutManagerChanged(layoutManager);
        }
    }

    public GridLayoutManager getLayoutManager() {
        return this.layoutManager;
    }

    public void setup(Activity activity, int columnWidth) {
        recalculateColumns(activity, columnWidth);
    }

    public void onLayoutChanged(Activity activity, int columnWidth, View innerView, int innerViewLeft, int innerViewTop, int innerViewRight, int innerViewBottom,
                                       int outerViewLeft, int outerViewTop, int outerViewRight, int outerViewBottom) {
        if (recyclerView != null) {
            // Posting runs the recount after the current layout pass; the bounds arguments are not
            // used.
            recyclerView.post(new ColumnsUpdateRunnable(this, activity, columnWidth));
        }
    }

    public void attach(Activity activity, RecyclerView recyclerView) {
        attach(activity, recyclerView, activity.getResources().getDimensionPixelSize(R.dimen.host_column_width));
    }

    public void attach(Activity activity, RecyclerView recyclerView, int columnWidth) {
        this.recyclerView = recyclerView;
        this.layoutChangeListener = new LayoutChangeListener(this, activity, columnWidth);
        this.recyclerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    public void setListener(GridLayoutCallback listener) {
        this.listener = listener;
    }

    public void detach() {
        if (layoutChangeListener != null && recyclerView != null) {
            recyclerView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        if (layoutChangeListener != null) {
            layoutChangeListener = null;
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        // Reset so the first width after reattaching is recounted; the callback and the layout
        // manager stay.
        lastWidth = 0;
    }

    public interface GridLayoutCallback {
        void onLayoutManagerChanged(GridLayoutManager gridLayoutManager);
    }

}
