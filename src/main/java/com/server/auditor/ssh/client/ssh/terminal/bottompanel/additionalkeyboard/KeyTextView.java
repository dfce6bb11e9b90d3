package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

/** A key of the extra keys row, drawn by its resource holder for its state. */
public class KeyTextView extends AppCompatTextView {

    /** Initial: off. Active: a modifier applied to the next key. Hold: a modifier kept on. */
    public enum KeyState {
        Initial, Active, Hold
    }

    /** The background and text colour of a key in each state; plain keys keep their background. */
    public static class ResourceHolder {

        protected final String themeName;

        public ResourceHolder(Context context, String themeName) {
            this.themeName = themeName;
        }

        protected Drawable getBackgroundDrawable(KeyState state, String key, Context context) {
            return null;
        }

        protected int getTextColorRes(KeyState state, String key, Context context) {
            return "Material Light".equals(themeName) || "Non Terminal Light".equals(themeName)
                    ? R.color.additional_keyboard_btn_text_color_light
                    : R.color.additional_keyboard_btn_text_color_dark;
        }
    }

    private ResourceHolder resourceHolder;
    private KeyState state = KeyState.Initial;

    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResourceHolder(ResourceHolder resourceHolder) {
        this.resourceHolder = resourceHolder;
    }

    public void setResourceByState() {
        refresh();
    }

    /** Keys of this build have no icons, so the inverted resources are the plain ones. */
    public void setInvertResourceByState() {
        refresh();
    }

    public KeyState getState() {
        return state;
    }

    public void setState(KeyState state) {
        this.state = state;
        refresh();
    }

    public void refresh() {
        if (resourceHolder == null) {
            return;
        }
        String key = getText().toString();
        Drawable background = resourceHolder.getBackgroundDrawable(state, key, getContext());
        if (background != null) {
            setBackground(background);
        }
        setTextColor(ContextCompat.getColor(getContext(), resourceHolder.getTextColorRes(state, key, getContext())));
    }
}
