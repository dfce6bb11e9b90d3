/*
 * Resource holder for toggle keys: the background drawable tells the Hold state apart from all
 * other states, and the text colour switches to the toggle-active colour whenever the key is not
 * in its Initial state.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

class ToggleKeyHolder extends KeyTextView.ResourceHolder {
    ToggleKeyHolder(Context context, String themeName) {
        super(context, themeName);
    }

    @Override
    protected Drawable getBackgroundDrawable(KeyTextView.KeyState state, String key, Context context) {
        return state == KeyTextView.KeyState.Hold ?
                ContextCompat.getDrawable(context, R.drawable.hold_states_button_light) :
                ContextCompat.getDrawable(context, R.drawable.pressed_states_button_light);
    }

    @Override
    protected int getTextColorRes(KeyTextView.KeyState state, String key, Context context) {
        // The stored theme id picks the Initial-state colour: id 0 uses the light text colour and
        // any other id the dark one, while every non-initial state shares the active colour.
        if (TermiusStorage.getInstance().getThemeId() == 0) {
            return state == KeyTextView.KeyState.Initial ? R.color.additional_keyboard_btn_text_color_light : R.color.additional_keyboard_toggle_active_color;
        }

        return state == KeyTextView.KeyState.Initial ? R.color.additional_keyboard_btn_text_color_dark : R.color.additional_keyboard_toggle_active_color;
    }
}
