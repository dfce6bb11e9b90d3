/*
 * RecyclerView decoration that asks the shared swipe callback, on each draw pass, to paint the
 * action buttons revealed behind a swiped tag row. Because it overrides onDraw, the buttons are
 * drawn beneath the item views.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.adapters.SwipeItemCallback;

class TagItemDecoration extends RecyclerView.ItemDecoration {
    final TagManagerFragment fragment;
    final SwipeItemCallback swipeHelper;

    TagItemDecoration(TagManagerFragment fragment, SwipeItemCallback callback) {
        this.fragment = fragment;
        this.swipeHelper = callback;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        swipeHelper.drawCurrentButtons(c);
    }
}
