/*
 * Static helpers for the shared fragment layouts: a fade-in animation, and tablet or phone sizing
 * of a content container.
 */
package com.server.auditor.ssh.client.ui.layout;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.server.auditor.ssh.client.R;

public class LayoutUtil {

    /**
     * Attaches the animation rather than starting it, so it plays when the view is next drawn.
     */
    public static void setFadeInAnimation(View view) {
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), R.anim.alpha_in);
        view.setAnimation(anim);
    }

    public static void applyDefaultMargin(View contentView, ViewGroup appContainer) {
        applyTabletLayout(contentView, appContainer, R.dimen.layout_util_default_top_margin);
    }

    /**
     * topMargin is a dimension resource id. On tablets the container gets that top padding and a
     * TabletWidthLayouter listens to the content view, and each call adds another listener. On
     * phones the container fills its parent's width.
     */
    public static void applyTabletLayout(View contentView, ViewGroup appContainer, int topMargin) {
        if (contentView.getContext().getResources().getBoolean(R.bool.isTablet)) {
            setTopPadding(appContainer, topMargin);
            TabletWidthLayouter layouter = new TabletWidthLayouter(contentView, appContainer);
            contentView.addOnLayoutChangeListener(layouter);
        } else {
            ViewGroup.LayoutParams viewLayoutParams = appContainer.getLayoutParams();
            viewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            appContainer.setLayoutParams(viewLayoutParams);
        }
    }

    private static void setTopPadding(ViewGroup layout, int topMargin) {
        int paddingTop = layout.getContext().getResources().getDimensionPixelOffset(topMargin);
        // Left, right and bottom padding are reset to 0.
        layout.setPadding(0, paddingTop, 0, 0);
    }
}
