package com.server.auditor.ssh.client.ui;

import android.app.Activity;

/** Recounts the grid's columns once the layout pass that changed its width is over. */
final class ColumnsUpdateRunnable implements Runnable {

    private final AdaptiveGridController controller;
    private final Activity activity;
    private final int columnWidth;

    ColumnsUpdateRunnable(AdaptiveGridController controller, Activity activity, int columnWidth) {
        this.controller = controller;
        this.activity = activity;
        this.columnWidth = columnWidth;
    }

    @Override
    public void run() {
        controller.setup(activity, columnWidth);
    }
}
