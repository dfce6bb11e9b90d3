/*
 * Shows a dialog for saving an SSH key pair as two files on external storage. The constructor
 * builds the dialog once, filling the file name with the key label and the directory with
 * Termius/SshKeys under external storage. The export button's ExportKeyClickListener calls
 * onExportClicked, which reads both fields and passes them to exportKey. exportKey writes the
 * public key to name.pub and the private key to name, asks the media scanner to index each file
 * and reports the outcome with a toast.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.utils.ThemeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExportKeyDialog {

	private final Context context;
    private final AlertDialog dialog;

	public ExportKeyDialog(Context context, SshKeyDBModel sshKeyModel) {
        this.context = context;

        dialog = createDialog(sshKeyModel);
	}

    private AlertDialog createDialog(SshKeyDBModel sshKeyModel) {
        View contentView = View.inflate(context, R.layout.export_key_dialog, null);

        EditText nameField = (EditText) contentView.findViewById(R.id.key_name);
        EditText directoryField = (EditText) contentView.findViewById(R.id.key_directory);

        String defaultSshDirectory =
                Environment.getExternalStorageDirectory() +
                File.separator + "Termius" +
                File.separator + "SshKeys";

        nameField.setText(sshKeyModel.getLabel());
        directoryField.setText(defaultSshDirectory);

        int activeColor = ThemeUtils.getThemeAttributeValue(context, R.attr.mainActiveColor);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_export_key)
                .setView(contentView)
                .setPositiveButton(
                        R.string.dialog_positive_export_key,
                        new ExportKeyClickListener(this, directoryField, nameField, sshKeyModel))
                .setNegativeButton(R.string.dialog_negative_export_key, null)
                .create();

        dialog.setOnShowListener(new ButtonColorOnShowListener(activeColor));

        return dialog;
    }

	public static boolean isExternalStorageMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	private boolean exportKey(
            String directory, String name, SshKeyDBModel sshKeyDBModel) {

		// An unmounted storage or null input returns false with no toast. onExportClicked ignores
		// the result, so the user sees nothing in those cases.
		if (!isExternalStorageMounted()) {
			return false;
		}

		if (name == null || directory == null) {
			return false;
		}

		// The mkdirs result is not checked; if the folder cannot be made, file creation below
		// throws and the catch block runs.
		new File(directory).mkdirs();

		File pubFile = new File(directory, name + ".pub");
		File privFile = new File(directory, name);

		try {
			// createNewFile leaves an existing file in place and FileOutputStream then truncates
			// it, so an earlier export with the same name is overwritten.
			pubFile.createNewFile();
			privFile.createNewFile();

			FileOutputStream out = new FileOutputStream(pubFile);
			try {
				// getBytes uses the platform default charset.
				out.write(sshKeyDBModel.getPublicKey().getBytes());
			} finally {
				out.close();
			}

			// The scan is requested asynchronously with no callback, so the code does not wait for
			// it to finish.
			MediaScannerConnection.scanFile(
					TermiusApplication.getTermiusAppContext(),
					new String[]{pubFile.getAbsolutePath()}, null, null);

			out = new FileOutputStream(privFile);
			try {
				out.write(sshKeyDBModel.getPrivateKey().getBytes());
			} finally {
				out.close();
			}

			MediaScannerConnection.scanFile(
					TermiusApplication.getTermiusAppContext(),
					new String[]{privFile.getAbsolutePath()}, null, null);

			Toast.makeText(context, R.string.toast_export_sucsses, Toast.LENGTH_SHORT).show();

			return true;
		} catch (IOException e) {
			// No partly written key is left behind.
			pubFile.delete();
			privFile.delete();
			Toast.makeText(context, R.string.toast_export_failed, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

		return false;
	}

    public void onExportClicked(
            EditText directoryField, EditText nameField,
            SshKeyDBModel sshKeyModel, DialogInterface dialog, int id) {

        String directory = directoryField.getText().toString();
        String name = nameField.getText().toString();

        exportKey(directory, name, sshKeyModel);
    }

	/**
	 * Shows the prebuilt dialog unless it is already on screen; every call reuses the same dialog
	 * instance.
	 */
	public void show2() {
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
	}
}
