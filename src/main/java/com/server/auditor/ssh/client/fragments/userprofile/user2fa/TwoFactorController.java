package com.server.auditor.ssh.client.fragments.userprofile.user2fa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;

/**
 * The two-factor code dialog: asks for the code, hands it to a PhoneNumberListener and stays open
 * (with its OK button off while in progress) until the caller dismisses it or shows an error.
 */
public class TwoFactorController {

    /** Told the code the user entered. */
    public interface PhoneNumberListener {
        void onValueEntered(String value);
    }

    private final Activity activity;
    private AlertDialog dialog;
    private EditText codeField;

    public TwoFactorController(Activity activity) {
        this.activity = activity;
    }

    public void showCodeDialog(final PhoneNumberListener listener) {
        dismiss();
        codeField = new EditText(activity);
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeField.setHint(R.string.two_factor_code_hint);
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.two_factor_code_title)
                .setView(codeField)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        // Set after show(), when the button exists, so the dialog stays open while the code is
        // checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                view -> listener.onValueEntered(codeField.getText().toString().trim()));
    }

    /** Shows why the code (or, with no code asked for, the request) was refused; the user may try again. */
    public void showError(String error) {
        setInProgress(false);
        if (isShowing()) {
            codeField.setError(error);
        } else {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** While a code is being checked the OK button is off. */
    public void setInProgress(boolean inProgress) {
        if (dialog != null) {
            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (ok != null) {
                ok.setEnabled(!inProgress);
            }
        }
    }
}
