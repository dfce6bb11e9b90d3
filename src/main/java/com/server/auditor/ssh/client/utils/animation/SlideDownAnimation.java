package com.server.auditor.ssh.client.utils.animation;

import android.view.View;

/** Grows the view's height from its start height by distance over the animation. */
public class SlideDownAnimation extends SlideUpAnimation {

    public SlideDownAnimation(View view, int startHeight, int distance) {
        super(view, startHeight, -distance);
    }
}
