/*
 * Sets a tablet content frame's width as a share of the root view's current width, chosen by
 * screen orientation.
 */
package com.server.auditor.ssh.client.ui.layout;

import android.view.ViewGroup;

class WidthAdjustRunnable implements Runnable {
    final TabletWidthLayouter target;

    WidthAdjustRunnable(TabletWidthLayouter layouter) {
        this.target = layouter;
    }

    @Override
    public void run() {
        ViewGroup.LayoutParams layoutparams = target.contentFrame.getLayoutParams();
        // Orientation 1 is portrait (95%) and 2 is landscape (65%), so a root 1000 px wide gives
        // 950 or 650. Any other value leaves the width as it was.
        switch (target.rootView.getContext().getResources().getConfiguration().orientation) {
            case 1:
                layoutparams.width = (int) (0.95d * ((double) target.rootView.getWidth()));
                break;
            case 2:
                layoutparams.width = (int) (0.65d * ((double) target.rootView.getWidth()));
                break;
            default:
                break;
        }
        target.contentFrame.setLayoutParams(layoutparams);
    }
}
