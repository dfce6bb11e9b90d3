/*
 * Base for fragments whose content is wrapped in the shared scroll layout, using the default
 * tablet top margin.
 */
package com.server.auditor.ssh.client.ui.layout;

import android.view.View;

import com.server.auditor.ssh.client.R;

public abstract class ScrollFragment extends BaseLayoutFragment {

    protected View wrapInScroll(View contentView) {
        int layoutId = R.layout.base_scroll_fragment;
        return inflateLayout(contentView, layoutId);
    }
}
