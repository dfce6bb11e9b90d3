package com.server.auditor.ssh.client.utils.animation;

import android.view.View;

/** Hides the container once the slide-down ends. */
public final class HideViewOnSlideEnd extends HideViewOnFadeEnd {

    public HideViewOnSlideEnd(View view) {
        super(view);
    }
}
