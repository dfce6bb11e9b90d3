package com.server.auditor.ssh.client.adapters;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Installed once a released row is open. It forwards the next touch to onSwipeStart, which records
 * the press point and swaps in the hold listener.
 */
public final class SwipeCloseTouchListener implements View.OnTouchListener {

    private final SwipeItemCallback swipeCallback;
    private final Canvas canvas;
    private final RecyclerView recyclerView;
    private final RecyclerView.ViewHolder viewHolder;
    private final float dX;
    private final float dY;
    private final int actionState;
    private final boolean isCurrentlyActive;

    public SwipeCloseTouchListener(SwipeItemCallback swipeCallback, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        this.swipeCallback = swipeCallback;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dX = dX;
        this.dY = dY;
        this.actionState = actionState;
        this.isCurrentlyActive = isCurrentlyActive;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return swipeCallback.onSwipeStart(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive, view, motionEvent);
    }
}
