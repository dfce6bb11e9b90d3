/*
 * Forwards every layout change of the watched view to an AdaptiveGridController, together with the
 * activity and column width fixed when the listener was created; the new and old bounds pass
 * through unchanged.
 */
package com.server.auditor.ssh.client.ui;

import android.app.Activity;
import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    private final int columnWidth;
    private final Activity activity;
    private final AdaptiveGridController controller;

    public LayoutChangeListener(AdaptiveGridController controller, Activity activity, int columnWidth) {
        this.controller = controller;
        this.activity = activity;
        this.columnWidth = columnWidth;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        controller.onLayoutChanged(activity, columnWidth, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }
}
