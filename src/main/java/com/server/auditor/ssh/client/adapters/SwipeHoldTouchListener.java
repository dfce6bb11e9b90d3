package com.server.auditor.ssh.client.adapters;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Installed on a press over an open row. It forwards to onSwipeRelease, which redraws the row at
 * offset 0, so no dX is kept.
 */
public final class SwipeHoldTouchListener implements View.OnTouchListener {

    private final SwipeItemCallback swipeCallback;
    private final Canvas canvas;
    private final RecyclerView recyclerView;
    private final RecyclerView.ViewHolder viewHolder;
    private final float dY;
    private final int actionState;
    private final boolean isCurrentlyActive;

    public SwipeHoldTouchListener(SwipeItemCallback swipeCallback, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive) {
        this.swipeCallback = swipeCallback;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isCurrentlyActive = isCurrentlyActive;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return swipeCallback.onSwipeRelease(canvas, recyclerView, viewHolder, dY, actionState, isCurrentlyActive, view, motionEvent);
    }
}
