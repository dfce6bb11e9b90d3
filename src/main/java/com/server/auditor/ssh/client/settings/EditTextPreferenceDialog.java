/*
 * Dialog for editing an integer preference as text. The constructor builds an AlertDialog whose
 * view shows a unit label and an edit field filled with the stored value or the default.
 * showDialog opens it and then gives the OK button a SaveClickListener built from this object.
 * Cancel closes the dialog through onClick.
 */
package com.server.auditor.ssh.client.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.widget.validation.TextFieldValidator;

public class EditTextPreferenceDialog implements DialogInterface.OnClickListener {
    int minValue;
    int maxValue;
    Preference preference;
    Context context;
    private AlertDialog dialog;
    public Preference.OnPreferenceChangeListener changeListener;
    MaterialEditText editText;
    TextFieldValidator editTextValidator;
    private AppPreferences preferences;
    private int defaultValue;

    public EditTextPreferenceDialog(Context context,
                                    Preference preference,
                                    int unitResId,
                                    int minValue,
                                    int maxValue,
                                    int defaultValue) {
        this.context = context;
        this.preferences = TermiusStorage.getInstance().getPreferences();
        this.preference = preference;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;

        // This must come after the field assignments above, because createDialogView reads
        // preferences, preference and defaultValue.
        View dialogView = createDialogView(context, unitResId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(preference.getTitle())
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, this)
                .setView(dialogView);
        dialog = builder.create();
    }

    private View createDialogView(Context context, int unitResId) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.dialog_edit_text_preference, null);
        ((TextView) view.findViewById(R.id.textViewUnit)).setText(unitResId);
        editText = (MaterialEditText) view.findViewById(R.id.editTextPreference);
        // The value is stored as a string; when the key is absent, defaultValue is shown as text,
        // e.g. 30 becomes "30".
        String editTextText = preferences.getString(
                preference.getKey(),
                Integer.toString(defaultValue)
        );
        editText.setText(editTextText);
        editTextValidator = new TextFieldValidator(editText);
        return view;
    }

    final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        // Skipped when the dialog is already showing, so repeated calls do not attach a second
        // save listener. Replacing the OK button's own click handler also stops AlertDialog from
        // closing itself on OK, so the dialog stays open until the new listener acts.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // dialog.getButton must be called after dialog.show()!!!
            dialog
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new SaveClickListener(this));
        }
    }

    public void setOnChangeListener(Preference.OnPreferenceChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            // The positive case is empty because showDialog replaced the OK button's handler,
            // which is what would call this listener for that button.
            case DialogInterface.BUTTON_POSITIVE:
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // The builder's button handling already closes the dialog; the isShowing guard
                // makes this call do nothing if it is closed.
                dismissDialog();
                break;
        }
    }
}
