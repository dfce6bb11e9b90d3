/*
 * Both dialogs are built by show with a positive button that has no listener, and the caller then
 * puts its own click listener on that button. Because the button is only reachable after show and
 * this listener replaces the dialog's default handling, the dialog closes only when dismiss is
 * called, which happens after KeysProvider.addKey returns. A failed read leaves the dialog open
 * with the error set on the relevant field.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.keymanager.KeysProvider;
import com.server.auditor.ssh.client.keymanager.SshKeyImporter;

import java.io.IOException;

/**
 * The key dialogs of the identities screen: import a key file by its path (its public key from
 * the same path plus ".pub"), or paste a private key with its passphrase. A key is saved only
 * when it is read; otherwise the dialog stays open with the error on its field.
 */
final class KeyInputDialogs {

    private KeyInputDialogs() {
    }

    /**
     * The path is trimmed before use; a read error shows its own message on the field, and an
     * IllegalArgumentException shows the generic invalid-key text.
     */
    static void showImport(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.edit_text_dialog, null);
        EditText pathField = view.findViewById(R.id.editTextDialog);
        pathField.setHint(R.string.key_path_hint);
        AlertDialog dialog = show(context, R.string.import_key, view);
        // Set after show, since getButton gives the button only once the dialog is shown; this
        // listener does not dismiss by itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(button -> {
            String path = pathField.getText().toString().trim();
            try {
                // The import runs before addKey, so when it throws nothing is added and the dialog
                // stays open.
                KeysProvider.addKey(new SshKeyImporter().importKeyFromPath(path));
                dialog.dismiss();
            } catch (IOException e) {
                pathField.setError(e.getMessage());
            } catch (IllegalArgumentException e) {
                pathField.setError(context.getString(R.string.key_invalid));
            }
        });
    }

    static void showPaste(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.key_paste_dialog, null);
        EditText labelField = view.findViewById(R.id.key_label);
        EditText keyField = view.findViewById(R.id.key_text);
        EditText passphraseField = view.findViewById(R.id.key_passphrase);
        CheckBox savePassphrase = view.findViewById(R.id.key_save_passphrase);
        AlertDialog dialog = show(context, R.string.paste_key, view);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(button -> {
            String label = labelField.getText().toString().trim();
            // An empty label is refused before the key text is parsed at all.
            if (TextUtils.isEmpty(label)) {
                labelField.setError(context.getString(R.string.required_field));
                return;
            }
            try {
                // The key text and the passphrase are passed as typed, untrimmed; the checkbox
                // decides whether the passphrase is kept with the key.
                KeysProvider.addKey(KeysProvider.readPrivateKey(label, keyField.getText().toString(),
                        passphraseField.getText().toString(), savePassphrase.isChecked()));
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The error goes on the key field whichever input made the key unreadable.
                keyField.setError(context.getString(R.string.key_invalid));
            }
        });
    }

    private static AlertDialog show(Context context, int titleResId, View view) {
        return new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setView(view)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
