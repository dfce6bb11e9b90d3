// A replacement for the expandable-layout library, which is not served; written from its callers
// (ui.chaining.ChainingHostsFragment): a LinearLayout whose size along its orientation collapses,
// animated, to a close position.
package com.github.aakira.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** A LinearLayout that can collapse to its close position (a height, or a width when horizontal). */
public class ExpandableLinearLayout extends LinearLayout {

    private int duration = 300;
    private int closePosition;
    private ValueAnimator animator;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How long a collapse takes, in milliseconds. */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** Shows the whole content again: the layout wraps its children, with no collapse running. */
    public void initLayout() {
        if (animator != null) {
            animator.cancel();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            setSize(params, ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);
        }
    }

    public void setClosePosition(int closePosition) {
        this.closePosition = closePosition;
    }

    /** The present size along the orientation, in pixels. */
    public int getCurrentPosition() {
        return getOrientation() == VERTICAL ? getHeight() : getWidth();
    }

    /** Shrinks the layout from its present size to the close position over the duration. */
    public void collapse() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(getCurrentPosition(), closePosition);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams params = getLayoutParams();
            setSize(params, (Integer) animation.getAnimatedValue());
            setLayoutParams(params);
        });
        animator.start();
    }

    private void setSize(ViewGroup.LayoutParams params, int size) {
        if (getOrientation() == VERTICAL) {
            params.height = size;
        } else {
            params.width = size;
        }
    }
}
