package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

/** Enables the view again (the verify email row, a while after a request). */
final class ScrollToViewRunnable implements Runnable {

    private final View view;

    ScrollToViewRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        UserProfileFragment.enableView(view);
    }
}
