/*
 * Selection callback holding a holder and the two views to flip between. Each selection change
 * runs the holder's flip from fromView to toView with the given checked state and duration.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;

import com.server.auditor.ssh.client.groups.SelectionCallback;

public final class FlipAnimationCallback implements SelectionCallback {

    private final CheckableViewHolder holder;
    private final View fromView;
    private final View toView;

    public FlipAnimationCallback(CheckableViewHolder holder, View fromView, View toView) {
        this.holder = holder;
        this.fromView = fromView;
        this.toView = toView;
    }

    @Override
    public final void onSelectionChanged(boolean isChecked, long duration) {
        holder.startFlipAnimation(fromView, toView, isChecked, duration);
    }
}
