/*
 * Base for fragments that wrap their content view in a frame layout. The content goes into the
 * layout's content frame, and then background colour, tablet sizing and a fade-in are applied,
 * unless the fragment's arguments ask for no background.
 */
package com.server.auditor.ssh.client.ui.layout;

import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.containers.BaseContainerFragment;

public abstract class BaseLayoutFragment extends BaseContainerFragment {

    private void setWhiteBackground(View layout) {
        layout.setBackgroundColor(getResources().getColor(R.color.white));
    }

    protected View inflateLayout(View inflatedLayout, int layoutId) {
        // Uses the shared default top-margin resource for tablets.
        return inflateLayoutWithTopMargin(inflatedLayout, layoutId, R.dimen.layout_util_default_top_margin);
    }

    /**
     * @param contentView  Content\Data view
     * @param layoutId     Layout for content.
     * @param topMarginRes Top padding of the content frame on tablets
     * @return inflated root layout containing the content view
     */
    protected View inflateLayoutWithTopMargin(View contentView, int layoutId, int topMarginRes) {
        View rootLayout = View.inflate(getActivity(), layoutId, null);
        ViewGroup contentFrame = (ViewGroup) rootLayout.findViewById(R.id.content_frame);
        // The content view must not already have a parent, or addView throws.
        contentFrame.addView(contentView);
        // With without_bg true the frame only fills the width (-1 is MATCH_PARENT), and
        // background, tablet sizing and animation are all skipped.
        if (getArguments() != null && getArguments().getBoolean("without_bg")) {
            ViewGroup.LayoutParams layoutParams = contentFrame.getLayoutParams();
            layoutParams.width = -1;
            contentFrame.setLayoutParams(layoutParams);
            return rootLayout;
        }
        View coloredBackground = rootLayout.findViewById(R.id.colored_background);
        // Phones get a white background; tablets keep the layout's own colour.
        if (coloredBackground != null && !getActivity().getResources().getBoolean(R.bool.isTablet)) {
            setWhiteBackground(coloredBackground);
        }
        LayoutUtil.applyTabletLayout(rootLayout, contentFrame, topMarginRes);
        LayoutUtil.setFadeInAnimation(rootLayout);
        return rootLayout;
    }
}
