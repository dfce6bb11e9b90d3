package com.server.auditor.ssh.client.ui.layout;

import android.view.View;
import android.view.ViewGroup;

/** On tablets, sizes the content frame from the root view's width after each layout change. */
class TabletWidthLayouter implements View.OnLayoutChangeListener {

    final View rootView;
    final ViewGroup contentFrame;

    TabletWidthLayouter(View rootView, ViewGroup contentFrame) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft) {
            rootView.post(new WidthAdjustRunnable(this));
        }
    }
}
