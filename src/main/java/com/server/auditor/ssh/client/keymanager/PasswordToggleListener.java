/*
 * Handles the toggle that shows or hides the passphrase on the key-generation screen. Hiding
 * always takes effect at once. Showing takes effect at once only when neither a PIN nor a lock
 * pattern is set. Otherwise the listener starts a confirmation screen with request code 100 and
 * leaves the field masked for now.
 */
package com.server.auditor.ssh.client.keymanager;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ToggleButton;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

class PasswordToggleListener implements View.OnClickListener {

    final boolean patternEnabled;
    final boolean pinEnabled;
    final SshKeyGenActivity activity;

    PasswordToggleListener(SshKeyGenActivity activity, boolean isPinEnabled, boolean isPatternEnabled) {
        this.activity = activity;
        this.pinEnabled = isPinEnabled;
        this.patternEnabled = isPatternEnabled;
    }

    @Override
    public void onClick(View v) {
        ToggleButton tb = (ToggleButton) v;
        if (tb.isChecked()) {
            // The button is already checked at this point, so this branch handles a request to
            // reveal the passphrase.
            if (!pinEnabled && !patternEnabled) {
                // Theme id 0 picks the blue icon set, and any other id picks green.
                if (TermiusStorage.getInstance().getThemeId() == 0) {
                    activity.passLockButton
                            .setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                } else {
                    activity.passLockButton
                            .setBackgroundResource(R.drawable.btn_pass_unlock_green);
                }

                // A null transformation makes the field draw its text exactly as typed.
                activity.passphraseField.setTransformationMethod(null);
            } else {

                Intent i = new Intent(activity, PinScreenActivity.class);
                i.setAction("pin_screen_action_confirm");

                // When both a PIN and a pattern are set, the pattern check replaces the PIN intent
                // built just above.
                if (patternEnabled) {
                    i = new Intent(activity, LockPatternActivity.class);
                    i.putExtra("theme_id", TermiusStorage.getInstance().getThemeId());
                    i.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);

                }
                // Unchecks the button so the field stays masked and the icon stays unchanged while
                // the confirmation screen runs.
                tb.setChecked(false);
                activity.startActivityForResult(i, 100);
            }
        } else {
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                activity.passLockButton
                        .setBackgroundResource(R.drawable.btn_pass_lock_blue);
            } else {
                activity.passLockButton
                        .setBackgroundResource(R.drawable.btn_pass_lock_green);
            }
            // Masks the passphrase again; hiding it needs no confirmation.
            activity.passphraseField
                    .setTransformationMethod(new PasswordTransformationMethod());
        }
    }
}
