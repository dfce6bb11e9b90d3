/*
 * A RelativeLayout that keeps a checked flag, adds the platform checked state to its drawable
 * state so selectors can react, and can tell one listener when the flag changes. A single listener
 * is held, and a later set replaces it.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 *  Layout with Checked state
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    /**
     * State set merged into the drawable state while checked.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked = false;
    private OnCheckedListener checkedListener;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The extra slot leaves room for the merged checked state in the array the parent builds.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    /**
     * Only a real change refreshes drawables; setting the same value again does nothing. Passing
     * ignore as true updates the state without calling the listener, and the one-argument form and
     * toggle always notify.
     */
    public void setChecked(boolean checked, boolean ignore) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();

            // Notify the listener that the checked state changed
            if (!ignore && checkedListener != null) {
                checkedListener.onCheckedChanged(this, this.checked);
            }
        }
    }

    public void setOnCheckedListener(OnCheckedListener checkedListener) {
        this.checkedListener = checkedListener;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public interface OnCheckedListener {
        void onCheckedChanged(CheckableRelativeLayout checkableRelativeLayout, boolean isChecked);
    }
}
