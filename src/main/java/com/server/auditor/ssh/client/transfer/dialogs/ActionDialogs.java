package com.server.auditor.ssh.client.transfer.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.services.s3.model.StorageClass;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppPreferences;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.io.File;
import java.net.URI;

/**
 * The SFTP panes' dialogs. It remembers the host picked to run scp on (selectedUri and
 * selectedConnection) and the mode typed in the file actions dialog.
 */
public class ActionDialogs {

    /** What a confirmation is about. */
    public enum ActionType {
        remove, transfer
    }

    /** The preference holding the index of the scp size limit in max_scp_size. */
    String preferenceKey = "Max_size_limit_scp";
    URI selectedUri;
    Connection selectedConnection;
    private EditText modeField;

    /** Passes a button press on as a cancel. */
    public static void dispatchCancel(DialogInterface.OnCancelListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onCancel(dialog);
        }
    }

    /**
     * A dialog with the title and view; both buttons go to the listener (without one, only a
     * close button). Done on the keyboard of editText counts as the positive button.
     */
    public Dialog showDialog(SftpFileSystemFragment pane, int titleRes, DialogInterface.OnClickListener listener,
                             EditText editText, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(pane.getActivity()).setTitle(titleRes);
        if (view != null) {
            builder.setView(view);
        }
        if (listener != null) {
            builder.setPositiveButton(android.R.string.ok, listener).setNegativeButton(R.string.cancel, listener);
        } else {
            builder.setNegativeButton(R.string.cancel, null);
        }
        AlertDialog dialog = builder.create();
        if (editText != null && listener != null) {
            editText.setOnEditorActionListener(new DoneEditorActionListener(this, listener, dialog));
        }
        dialog.show();
        return dialog;
    }

    public Dialog showEditTextDialog(SftpFileSystemFragment pane, int titleRes, DialogInterface.OnClickListener listener,
                                     EditText editText, LinearLayout layout) {
        return showDialog(pane, titleRes, listener, editText, layout);
    }

    /**
     * The choice for a server's file tapped in a pane: a copy opened on this device (positive) or
     * a terminal editor (neutral); all three buttons go to the listener.
     */
    public Dialog showRemoteFileDialog(SftpFileSystemFragment pane, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(pane.getActivity())
                .setTitle(R.string.sftp_remote_file_action_title)
                .setPositiveButton(R.string.sftp_open_copy, listener)
                .setNeutralButton(R.string.sftp_terminal_editor, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * A choice with a text field that shows, and must be filled, only while radioButton is
     * checked (CheckedVisibilityListener, TextFieldRequiredClickListener); Done on the field
     * counts as OK. OK reaches the listener; Cancel only closes.
     */
    public Dialog showRequiredFieldDialog(SftpFileSystemFragment pane, int titleRes, DialogInterface.OnClickListener listener,
                                          RadioButton radioButton, EditText textField, View view) {
        AlertDialog dialog = new AlertDialog.Builder(pane.getActivity()).setTitle(titleRes).setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        textField.setVisibility(radioButton.isChecked() ? View.VISIBLE : View.GONE);
        radioButton.setOnCheckedChangeListener(new CheckedVisibilityListener(this, textField));
        textField.setOnEditorActionListener(new DoneEditorActionConfirmListener(this, listener, dialog));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new TextFieldRequiredClickListener(this, radioButton, textField, listener, dialog));
        return dialog;
    }

    /**
     * The panes' settings: hidden files and more about each file (the listener hears when either
     * changed), and the size of a copy between servers above which it asks first (an entry of
     * max_scp_size, kept as its index once the bar is let go).
     */
    public void showSettingsDialog(Activity activity, DialogInterface.OnClickListener listener) {
        AppPreferences preferences = new AppPreferences(TermiusStorage.getInstance().getPreferences());
        View view = View.inflate(activity, R.layout.sftp_settings_dialog, null);
        CheckBox hidden = view.findViewById(R.id.sftp_settings_show_hidden);
        CheckBox moreInfo = view.findViewById(R.id.sftp_settings_more_info);
        hidden.setChecked(preferences.getBoolean("show_hidden_settings", true));
        moreInfo.setChecked(preferences.getBoolean("more_info_for_files", true));
        String[] labels = activity.getResources().getStringArray(R.array.max_scp_size);
        SeekBar limit = view.findViewById(R.id.sftp_settings_scp_limit);
        TextView limitLabel = view.findViewById(R.id.sftp_settings_scp_limit_value);
        limit.setMax(labels.length - 1);
        limit.setProgress(preferences.getInt(preferenceKey, labels.length / 2));
        limitLabel.setText(labels[limit.getProgress()]);
        limit.setOnSeekBarChangeListener(new SeekBarPreferenceListener(this, preferences, limitLabel, labels));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sftp_settings)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new ShowSettingsClickListener(this, preferences, hidden, moreInfo, listener))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** A dialog with the view and OK and Cancel buttons, not yet shown; OK is wired by the caller. */
    public AlertDialog createDialog(Activity activity, View view) {
        return new AlertDialog.Builder(activity).setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** Asks to confirm the action on path; OK closes the dialog and calls the listener. */
    public void showConfirmDialog(Activity activity, View.OnClickListener listener, String message, String path,
                                  ActionType type) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(type == ActionType.remove ? R.string.sftp_confirm_remove : R.string.sftp_confirm_transfer)
                .setMessage(path != null ? message + "\n" + path : message)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new DismissClickListener(this, dialog, listener));
    }

    /** The selection is over the size limit: OK copies anyway, Cancel drops it. */
    public void showLargeTransferDialog(SftpFileSystemFragment pane, DialogInterface.OnClickListener listener,
                                        DialogInterface.OnCancelListener cancelListener, SftpFileSystemFragment other) {
        new AlertDialog.Builder(pane.getActivity())
                .setTitle(R.string.sftp_transfer_title)
                .setMessage(R.string.sftp_large_transfer_message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(R.string.cancel, new CancelDialogClickListener(cancelListener))
                .setOnCancelListener(cancelListener)
                .show();
    }

    /**
     * Between two servers over the size limit: OK copies with scp run on the host picked here
     * (this pane's or the other's), Cancel copies through this device.
     */
    public void showLargeTransferBetweenHostsDialog(SftpFileSystemFragment pane, DialogInterface.OnClickListener listener,
                                                    DialogInterface.OnCancelListener cancelListener,
                                                    SftpFileSystemFragment other) {
        selectedUri = null;
        RadioGroup group = new RadioGroup(pane.getActivity());
        RadioButton first = new RadioButton(pane.getActivity());
        first.setId(R.id.sftp_scp_on_first);
        first.setText(pane.getSftpSession().getSshConnection().getHost());
        RadioButton second = new RadioButton(pane.getActivity());
        second.setId(R.id.sftp_scp_on_second);
        second.setText(other.getSftpSession().getSshConnection().getHost());
        group.addView(first);
        group.addView(second);
        group.check(first.getId());
        SshConnectionSelectListener select = new SshConnectionSelectListener(this, true, listener, first, pane, other);
        new AlertDialog.Builder(pane.getActivity())
                .setTitle(R.string.sftp_large_transfer_message)
                .setView(group)
                .setPositiveButton(R.string.sftp_scp_in_terminal, select)
                .setNegativeButton(R.string.sftp_copy_through_device, select)
                .setOnCancelListener(cancelListener)
                .show();
    }

    /** Rename and mode (octal, e.g. 644) of one entry. */
    public void showFileActions(SftpFileSystemFragment pane, RemoteFile file) {
        LinearLayout layout = new LinearLayout(pane.getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText nameField = new EditText(pane.getActivity());
        nameField.setText(file.getFileName());
        modeField = new EditText(pane.getActivity());
        modeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        modeField.setText(Integer.toOctalString(file.getPermissions() & 0777));
        layout.addView(nameField);
        layout.addView(modeField);
        new AlertDialog.Builder(pane.getActivity())
                .setTitle(R.string.sftp_file_actions_title)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new RenameFileClickListener(this, pane, file, nameField))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** The mode typed in the file actions dialog, read as octal; 0644 when it is not a number. */
    public int getFileMode() {
        try {
            return Integer.parseInt(modeField.getText().toString().trim(), 8);
        } catch (NumberFormatException | NullPointerException e) {
            return 0644;
        }
    }

    /** Standard or reduced redundancy for an object of a bucket. */
    public void showStorageClassDialog(SftpFileSystemFragment pane, DialogInterface.OnClickListener listener,
                                       DialogInterface.OnCancelListener cancelListener, RemoteFile file,
                                       StorageClass storageClass) {
        RadioGroup group = new RadioGroup(pane.getActivity());
        RadioButton standard = new RadioButton(pane.getActivity());
        standard.setId(R.id.sftp_storage_standard);
        standard.setText(StorageClass.Standard.toString());
        RadioButton reduced = new RadioButton(pane.getActivity());
        reduced.setId(R.id.sftp_storage_reduced);
        reduced.setText(StorageClass.ReducedRedundancy.toString());
        group.addView(standard);
        group.addView(reduced);
        group.check(storageClass == StorageClass.ReducedRedundancy ? reduced.getId() : standard.getId());
        new AlertDialog.Builder(pane.getActivity())
                .setTitle(R.string.sftp_storage_class_title)
                .setView(group)
                .setPositiveButton(android.R.string.ok,
                        new StorageClassDialogClickListener(this, standard, reduced, storageClass, pane, file, listener))
                .setNegativeButton(R.string.cancel, null)
                .setOnCancelListener(cancelListener)
                .show();
    }

    /** On OK, a class other than the current one is set on the object; the listener hears once it is. */
    void handleStorageClassChoice(RadioButton first, RadioButton second, StorageClass current,
                                  SftpFileSystemFragment pane, RemoteFile file, DialogInterface.OnClickListener listener,
                                  DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        StorageClass chosen = second.isChecked() ? StorageClass.ReducedRedundancy : StorageClass.Standard;
        if (chosen != current) {
            pane.getSftpSession().changeStorageClass(pane.getCurrentPath() + File.separator + file.getFileName(),
                    chosen, new StorageClassChangeHandler(this, listener, dialog, which));
        }
    }

    /** The host picked to run scp on. */
    public URI getSelection() {
        return selectedUri;
    }

    public Connection getTerminalConnection() {
        return selectedConnection;
    }

    public URI getTerminalHostUri() {
        return selectedUri;
    }
}
