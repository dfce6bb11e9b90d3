/*
 * Handles path-bar and dialog actions for one SFTP file-system pane: copying an entry name to the
 * clipboard, changing the sort order, renaming or opening paths relative to the current directory,
 * and creating folders. Folder creation has two steps: onPathAction shows a name dialog with a
 * show listener, and onDialogShown attaches a click listener to that dialog's positive button.
 * createFolder sends mkDir to the pane's session and, for hosts that are not local, raises the
 * blocking loader. All state lives on the shared pane, which every method reads or changes.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.connections.ConnectionType2;
import com.server.auditor.ssh.client.sftp.transfer.SftpPathActionListener;

import java.io.File;

import lib.terminal.core.files.browser.model.RemoteFile;
import lib.terminal.core.files.browser.sort.SortMode;

import timber.log.Timber;

class FolderDialogActions implements SftpPathActionListener {
    final SftpFileSystemFragment panel;

    FolderDialogActions(SftpFileSystemFragment panel) {
        this.panel = panel;
    }

    private void configureDialogButton(final AlertDialog dialog, final EditText editText, final String path) {
        // Dialog buttons exist only once the dialog has been shown, so this must run from a show
        // listener; a listener set directly on the button replaces the dialog's default
        // dismiss-on-click.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CreateFolderClickListener(this, editText, path, dialog));
    }

    final void createFolder(EditText editText, String path) {
        String defaultName = panel.getString(R.string.sftp_default_folder_name);
        String folderName;
        // An empty field falls back to the localized default folder name, so a blank entry still
        // creates a folder.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            folderName = editText.getText().toString();
        } else {
            folderName = defaultName;
        }
        // Example: path "/home/u" and name "docs" give "/home/u/docs" with Android's "/"
        // separator; unlike the rename and create-request paths below, this path is not escaped.
        String newPath = path.concat(File.separator).concat(folderName);
        panel.sftpSession.mkDir(newPath);
        // mkDir has already been sent by this point, so an inactive pane still gets the folder
        // request; only the blocker is skipped.
        if (!panel.isActive()) {
            return;
        }
        Timber.d("----- mBlockerLoadingFragment.show in the createFolder", new Object[0]);
        // Local sessions finish instantly, so the blocker is only shown for remote hosts (a bucket
        // has no connection)
        if (panel.sftpSession.getSshConnection() == null
                || panel.sftpSession.getSshConnection().getHostType() != ConnectionType2.local) {
            panel.deleteBlocker.showBlocked(panel.getChildFragmentManager());
        }
    }

    public void onDialogShown(final AlertDialog dialog, final EditText editText, final String path, final DialogInterface di) {
        configureDialogButton(dialog, editText, path);
    }

    @Override
    public void onSortChanged(SortMode sortMode) {
        panel.adapter.clearSelections();
        if (panel.actionMode != null) {
            panel.actionMode.finish();
        }
        panel.setSortMode(sortMode);
    }

    @Override
    public void onItemAction(RemoteFile remoteFile) {
        ClipboardManager clipboard = (ClipboardManager) panel.getActivity().getSystemService("clipboard");
        // Only the entry's file name, not its full path, is put on the clipboard.
        ClipData clip = ClipData.newPlainText("Copied Text", remoteFile.getFileName());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(panel.getActivity(), R.string.copy_finished, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPathAction(final String path) {
        LinearLayout dialogView = (LinearLayout) View.inflate(panel.getActivity(), R.layout.edit_text_dialog, null);
        EditText editText = dialogView.findViewById(R.id.editTextDialog);
        editText.setHint(R.string.folder_name_hint);
        AlertDialog dialog = panel.dialogManager.createDialog(panel.getActivity(), dialogView);
        dialog.setOnShowListener(new CreateFolderShowListener(this, dialog, editText, path));
        dialog.show();
    }

    @Override
    public void onRenameRequest(String s) {
        // Joins the current path and the given name, escapes the result and hands it to putPath;
        // e.g. current "/srv" and "a b" yield the escaped form of "/srv/a b".
        panel.putPath(panel.escapePath(panel.currentPath.concat(File.separator).concat(s)));
    }

    @Override
    public void onCreateFolderRequest(String s) {
        // Built and escaped the same way as a rename, but the resulting path is opened instead.
        String createURL = panel.escapePath(panel.currentPath.concat(File.separator).concat(s));
        panel.openPath(createURL);
    }
}
