/*
 * Static helpers that style the extra keyboard's TextViews: text colour picked from a theme id or
 * theme name, an icon drawn as an image span over a one-character placeholder, and full key setup.
 * setupKey resets the view's text and background, gives a KeyTextView a ResourceHolder chosen from
 * the key's type and whether it has icons, applies normal or inverted state resources, dims
 * pro-only keys when pro mode is off, and tags the view with its index and key. bindKey is the
 * lighter path that sets only an icon, a tag and a click listener.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

import java.util.Arrays;

public class KeyTextViewStyler {
    public static void setKeyTextColor(int themeId, TextView view) {
        if (themeId == 0) {
            view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.dark_promo_gradient_start));
        } else {
            view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
        }
    }

    public static void setIconSpan(TextView button, int drawableId) {
        ImageSpan imageSpan = new ImageSpan(button.getContext(), drawableId);
        // The placeholder only gives the span one character to cover; the image span over range 0
        // to 1 is drawn in its place.
        SpannableStringBuilder ssb = new SpannableStringBuilder("g");
        ssb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        button.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    static void bindKey(KeyTextView button, View.OnClickListener onClickListener, int drawableId, int index, String key) {
        setIconSpan(button, drawableId);
        button.setTag(new KeyTag(index, key));
        button.setOnClickListener(onClickListener);
    }

    public static void setTextColorByTheme(String themeName, TextView view) {
        // Both light theme names share the light text colour; any other name falls through to the
        // dark colour.
        if (themeName.equals("Material Light")) {
            view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.additional_keyboard_btn_text_color_light));
        } else if (themeName.equals("Non Terminal Light")) {
            view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.additional_keyboard_btn_text_color_light));
        } else {
            view.setTextColor(ContextCompat.getColor(view.getContext(), R.color.additional_keyboard_btn_text_color_dark));
        }
    }

    public static void setupKey(String themeName, TextView button, String key, int index, boolean invertMovement) {
        // The icon list depends on the stored theme id and on invertMovement; an empty array is
        // treated below as a key without an icon that is shown as text.
        Integer[] keyResources = KeyIconResources.forKey(TermiusStorage.getInstance().getThemeId(), key, invertMovement);

        KeyDefinitions.KeyType keyType = KeyDefinitions.KeyType.fromKey(key);
        button.clearComposingText();
        // Reset the background to the theme's selectable item background
        button.setText(key);
        // Reads the resource id of the theme's selectableItemBackground, with 0 if the attribute
        // is absent; the TypedArray is recycled once the id has been read.
        TypedArray a = button.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        int backgroundResource = a.getResourceId(0, 0);
        a.recycle();
        button.setBackgroundResource(backgroundResource);
        if (button instanceof KeyTextView) {
            switch (keyType) {
                case DifferentStateKey:
                    ((KeyTextView) button).setResourceHolder(new ToggleKeyHolder(button.getContext(), themeName));
                    break;
                case TwoStateKey:
                    ((KeyTextView) button).setResourceHolder(new TwoStateKeyResourceHolder(button.getContext(), themeName, key));
                    break;
                default:
                    if (keyResources.length == 0) {
                        button.setText(key);
                        ((KeyTextView) button).setResourceHolder(new KeyTextView.ResourceHolder(button.getContext(), themeName));
                    } else {
                        ((KeyTextView) button).setResourceHolder(new IconKeyResourceHolder(button.getContext(), themeName, key));
                    }
            }
            // Applies the state resources after the holder for this key has been set.
            if (invertMovement) {
                ((KeyTextView) button).setInvertResourceByState();
            } else {
                ((KeyTextView) button).setResourceByState();
            }
        } else {
            button.setText(key);
        }

        // Pro keys are dimmed to half opacity rather than hidden; every other case resets opacity
        // to 1, so a view earlier set up for a pro key does not keep its dim.
        if ((!TermiusStorage.getInstance().isProModeActive() && Arrays.asList(KeyDefinitions.PRO_KEYS).contains(key))) {
            button.setAlpha(0.5f);
        } else {
            button.setAlpha(1f);
        }

        // Written last, replacing any earlier tag, so the view carries this key's index and value.
        button.setTag(new KeyTag(index, key));
    }
}
