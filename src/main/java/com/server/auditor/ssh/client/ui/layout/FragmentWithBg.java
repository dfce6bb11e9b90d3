package com.server.auditor.ssh.client.ui.layout;

import android.os.Bundle;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;

/**
 * Wraps content in the non-scrolling layout that has a background.
 */
public abstract class FragmentWithBg extends BaseLayoutFragment {

    protected View wrapWithBackground(View contentView) {
        int layoutId = R.layout.base_fragment_with_bg;
        return inflateLayout(contentView, layoutId);
    }

    /**
     * Wraps content in the given background layout, with the given top margin on tablets.
     */
    protected View wrapWithBackground(View contentView, int layoutId, int topMarginRes) {
        return inflateLayoutWithTopMargin(contentView, layoutId, topMarginRes);
    }

    /**
     * The activity's floating action button, or null when its layout has none.
     */
    protected FloatingActionButton getFab() {
        return getActivity() == null ? null : (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
    }

    /**
     * Sets the activity's floating action button up for this screen once its view exists. A screen
     * with an action for the button overrides this; by default the button is left as it is.
     */
    protected void setupFab() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFab();
    }
}
