/*
 * Fits the main help image once the layout is about to draw: on its first pre-draw call it removes
 * itself, so it runs only once, then sets the height from a reference of 800.
 */
package com.server.auditor.ssh.client.portforward.ui;

import android.view.ViewTreeObserver;

class DetailImagePreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PortForwardingFragment fragment;

    DetailImagePreDrawListener(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        fragment.helpImage.getViewTreeObserver().removeOnPreDrawListener(this);
        fragment.fitViewHeight(fragment.helpImage, 800);
        return true;
    }
}
