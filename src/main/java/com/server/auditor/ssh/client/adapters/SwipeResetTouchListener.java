package com.server.auditor.ssh.client.adapters;

import android.view.MotionEvent;
import android.view.View;

/** After a row closes, touches go to the list as usual until the next swipe. */
public final class SwipeResetTouchListener implements View.OnTouchListener {

    private final SwipeItemCallback swipeCallback;

    public SwipeResetTouchListener(SwipeItemCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
