/*
 * Handles taps on the password lock toggle in IdentityEditFragment, where a checked toggle means
 * the password is shown. Unchecking always masks the password again. Checking reveals the password
 * at once when no app protection is set. Otherwise the toggle is reset, and a PIN screen, or the
 * pattern screen when a pattern is enabled, starts with request code 100. The fragment's
 * onActivityResult reveals the password only when that screen reports success.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ToggleButton;

import com.haibison.android.lockpattern.LockPatternActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.PasswordChecker;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

class PassLockToggleListener implements View.OnClickListener {
    final IdentityEditFragment fragment;

    PassLockToggleListener(IdentityEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
    	/* Pass lock button */
        if (fragment.passLockButton.isChecked()) {
            // Without protection there is nothing to confirm, so no extra screen opens.
            if (!PasswordChecker.isProtectionEnabled(activity)) {
	    		/* Unlock pass */
                if (TermiusStorage.getInstance().getThemeId() == 0)
                    fragment.passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_blue);
                else
                    fragment.passLockButton.setBackgroundResource(R.drawable.btn_pass_unlock_green);

                fragment.passwordEditText.setTransformationMethod(null);
                return;
            }
        } else {
	    	/* Lock pass */
            if (TermiusStorage.getInstance().getThemeId() == 0)
                fragment.passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_blue);
            else
                fragment.passLockButton.setBackgroundResource(R.drawable.btn_pass_lock_green);

            fragment.passwordEditText.setTransformationMethod(new PasswordTransformationMethod());
            return;
        }

        // PIN confirmation is the default. A pattern, when enabled, replaces it and passes the
        // current theme id along.
        Intent securityIntent = new Intent(activity, PinScreenActivity.class);
        securityIntent.setAction("pin_screen_action_confirm");

        if (PasswordChecker.isPatternEnabled(activity)) {
            securityIntent = new Intent(activity, LockPatternActivity.class);
            securityIntent.putExtra("theme_id", TermiusStorage.getInstance().getThemeId());
            securityIntent.setAction(LockPatternActivity.ACTION_COMPARE_PATTERN);
        }

	    /* We should reset checkbox to start new Security activity */
        ((ToggleButton) v).setChecked(false);
        fragment.startActivityForResult(securityIntent, 100);
    }
}
