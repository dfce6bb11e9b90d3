package com.server.auditor.ssh.client.ui.layout;

import android.view.View;

import com.server.auditor.ssh.client.R;

/**
 * Wraps content in the non-scrolling layout that has a background.
 */
public abstract class FragmentWithBg extends BaseLayoutFragment {

    protected View wrapWithBackground(View contentView) {
        int layoutId = R.layout.base_fragment_with_bg;
        return inflateLayout(contentView, layoutId);
    }
}
