/*
 * A row of four key views inflated from a layout that the styled attributes can choose. Callers
 * set a style string and a touch listener, then call setKeys to give each view its text, code and
 * colors. Later calls find keys by the text in each view's KeyTag and refresh them or change their
 * state. Style and listener are read when setKeys runs, so both should be set before it.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.StyleableAttrs;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextViewStyler;

public class KeysLayout extends LinearLayout {

    /**
     * Always four entries, in the order key1 to key4; an id missing from the inflated layout
     * leaves a null entry.
     */
    private TextView[] keyViews;
    private View.OnTouchListener additionalKeysClickListener;
    /**
     * Null until setButtonsStyle is called; read both by applyButtonsStyle and by setKeys.
     */
    private String buttonsStyle;

    public KeysLayout(Context context) {
        this(context, null);
    }

    public KeysLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeysLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int resId;
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, StyleableAttrs.KeysLayout, 0, 0);
        try {
            // Attribute index 0 chooses the layout resource; without it additional_key_group is
            // used.
            resId = a.getResourceId(0, R.layout.additional_key_group);
        } finally {
            // Recycled in finally so the TypedArray is released even when reading fails.
            a.recycle();
        }

        KeysLayout.inflate(context, resId, this);
        keyViews = new TextView[] {
                findViewById(R.id.key1),
                findViewById(R.id.key2),
                findViewById(R.id.key3),
                findViewById(R.id.key4)
        };
    }

    private void applyButtonsStyle() {
        for (TextView keyView : keyViews) {
            KeyTextViewStyler.setTextColorByTheme(buttonsStyle, keyView);
        }
    }

    /**
     * Apply params to all buttons
     */
    public void setKeysLayoutParams(LayoutParams layoutParams) {
        for (TextView keyView : keyViews) {
            keyView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Each key view's tag is cast to KeyTag, so a null tag raises NullPointerException and another
     * type raises ClassCastException. Every view whose text matches is refreshed, not just the
     * first.
     */
    public void refreshButton(String keyText) {
        for (TextView textView : keyViews) {
            KeyTag keyTag = (KeyTag) textView.getTag();
            if (keyTag.text.equals(keyText) && textView instanceof KeyTextView) {
                ((KeyTextView) textView).refresh();
            }
        }
    }

    /**
     * Apply keys texts and codes to all buttons
     */
    public void setKeys(String[] keyTexts, int[] keyCodes) {
        // The loop runs over keyTexts, so keyCodes must be at least as long and keyTexts at most
        // four; for example, three texts set key1 to key3 and leave key4 unchanged.
        for (int i=0; i < keyTexts.length; i++) {
            TextView textView = keyViews[i];
            KeyTextViewStyler.setupKey(
                    buttonsStyle,
                    textView,
                    keyTexts[i],
                    keyCodes[i],
                    false
            );

            // Views get the listener held at this moment; a listener set later is not attached
            // until setKeys runs again.
            textView.setOnTouchListener(additionalKeysClickListener);
        }
    }

    public void setButtonState(String keyText, KeyTextView.KeyState state) {
        for (TextView textView : keyViews) {
            KeyTag keyTag = (KeyTag) textView.getTag();
            if (keyTag.text.equals(keyText) && textView instanceof KeyTextView) {
                ((KeyTextView) textView).setState(state);
            }
        }
    }

    /**
     * Recolors the existing keys at once and becomes the style for later setKeys calls.
     */
    public void setButtonsStyle(String value) {
        buttonsStyle = value;
        applyButtonsStyle();
    }

    public void setOnAdditionalKeysClickListener(View.OnTouchListener additionalKeysClickListener) {
        this.additionalKeysClickListener = additionalKeysClickListener;
    }
}
