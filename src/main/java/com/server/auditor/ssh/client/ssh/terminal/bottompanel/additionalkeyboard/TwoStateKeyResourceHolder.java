/*
 * Gives these keys one fixed background by overriding the parent holder's background lookup; only
 * the context and the theme name go to the parent.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

/** Repeating keys (the arrows): the pressed-state background. */
class TwoStateKeyResourceHolder extends KeyTextView.ResourceHolder {

    TwoStateKeyResourceHolder(Context context, String themeName, String key) {
        super(context, themeName);
    }

    @Override
    protected Drawable getBackgroundDrawable(KeyTextView.KeyState state, String key, Context context) {
        // State, key and theme are ignored here: every call returns the same light drawable.
        return ContextCompat.getDrawable(context, R.drawable.pressed_states_button_light);
    }
}
