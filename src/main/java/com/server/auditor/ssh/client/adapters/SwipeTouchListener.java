package com.server.auditor.ssh.client.adapters;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds the drag values captured during a SwipeItemCallback draw pass. It replays them into
 * onSwipeEnd on every touch, so the release knows how far the row was dragged.
 */
public final class SwipeTouchListener implements View.OnTouchListener {

    private final SwipeItemCallback swipeCallback;
    private final float dX;
    private final Canvas canvas;
    private final RecyclerView recyclerView;
    private final RecyclerView.ViewHolder viewHolder;
    private final float dY;
    private final int actionState;
    private final boolean isCurrentlyActive;

    public SwipeTouchListener(SwipeItemCallback swipeCallback, float dX, Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isCurrentlyActive) {
        this.swipeCallback = swipeCallback;
        this.dX = dX;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isCurrentlyActive = isCurrentlyActive;
    }

    @Override
    public boolean onTouch(View touchView, MotionEvent motionEvent) {
        return swipeCallback.onSwipeEnd(dX, canvas, recyclerView, viewHolder, dY, actionState, isCurrentlyActive, touchView, motionEvent);
    }
}
