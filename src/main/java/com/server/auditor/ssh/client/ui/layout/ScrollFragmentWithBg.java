/*
 * Base for fragments whose content is wrapped in the shared scrolling layout with a background,
 * using the default top margin.
 */
package com.server.auditor.ssh.client.ui.layout;

import android.view.View;

import com.server.auditor.ssh.client.R;

public abstract class ScrollFragmentWithBg extends BaseLayoutFragment {

    protected View wrapInScrollWithBackground(View contentView) {
        int layoutId = R.layout.base_scroll_fragment_with_bg;
        return inflateLayout(contentView, layoutId);
    }
}
