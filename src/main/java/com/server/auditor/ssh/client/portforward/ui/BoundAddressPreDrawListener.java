/*
 * Fits the bound-address help image once the layout is about to draw: on its first pre-draw call
 * it removes itself, so it runs only once, then sets the image height from a reference of 430.
 */
package com.server.auditor.ssh.client.portforward.ui;

import android.view.ViewTreeObserver;

class BoundAddressPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PortForwardingFragment fragment;

    BoundAddressPreDrawListener(final PortForwardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreDraw() {
        fragment.boundAddressImage.getViewTreeObserver().removeOnPreDrawListener(this);
        fragment.fitViewHeight(fragment.boundAddressImage, 430);
        return true;
    }
}
