/*
 * Coordinates file actions between two side-by-side panes backed by SFTP or local sessions:
 * transfers, renames, opening files and running editors in a terminal. setFragments must be called
 * first, because most methods find the "other" pane in mFragments. startUpload chooses a transfer
 * route from both panes' host types, the legacy flags and the pending-move and awaiting-edit
 * flags, and reports progress through one shared dialog. A local copy opened for editing comes
 * back through onActivityResult, which offers to upload or discard it.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.transfer.dialogs.ActionDialogs;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType2;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import lib.terminal.core.files.browser.model.RemoteFile;
import timber.log.Timber;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SftpTransferHelper {

    /**
     * Scratch folder on external storage, used as the source when a pending move is uploaded;
     * clearTempDirectory empties it but keeps the folder.
     */
    final static String TEMP_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Server_Auditor_Temp";

    ActionDialogs mDialogs = new ActionDialogs();
    SftpFileSystemFragment mSftpSystemPane;
    /**
     * The two panes; getOtherPane and getOtherPath return the first entry not equal to the given
     * pane, so the list should hold this pane and exactly one other.
     */
    List<Fragment> mFragments;
    /**
     * Local copy opened in an external editor; openFileInEditor falls back to it when passed null,
     * and onActivityResult offers to upload it.
     */
    String mEditedFilePath;
    /**
     * Destination that getTargetPath returns in place of the other pane's path while an edit
     * result is awaited.
     */
    String mEditTargetPath;
    Fragment mSftpFragment;
    /**
     * Indexed by the checked radio button's position, so this order must match the first children
     * of editors_radio_group; each entry ends in a space so the quoted path can follow directly.
     */
    private String[] EDITOR_COMMANDS = new String[]{"vi ", "vim ", "emacs ", "nano "};
    TransferListener mTransferProgress;
    /**
     * Built once by showProgressDialog and reused until dismissProgressDialog clears the
     * reference.
     */
    AlertDialog mDialog;
    /**
     * Set while an external edit is in progress; it redirects getTargetPath, routes
     * remote-to-remote uploads to local storage, and is cleared by onActivityResult for request
     * code 7.
     */
    boolean mAwaitingEditResult = false;
    String mAvailableKey = "Max_size_limit_scp";
    /**
     * When set, startUpload uploads from TEMP_DIRECTORY instead of running the normal routes; each
     * consumer resets it to false.
     */
    boolean isMovePending = false;

    public SftpTransferHelper(SftpFragment fragment) {
        mSftpFragment = fragment;
    }

    /**
     * Gathers the progress widgets of an inflated progress_layout and binds them to a
     * TransferProgressMonitor for the given pane; the title is made multi-line so long names wrap
     * instead of being cut with an ellipsis.
     */
    private TransferListener createTransferProgress(SftpFileSystemFragment pane, View layout) {
        TransferListener transferListener = null;
        TextView tvEllipseTitle = layout.findViewById(R.id.spiner_dropdown_title);
        tvEllipseTitle.setEllipsize(null);
        tvEllipseTitle.setSingleLine(false);
        TextView tvTransferFrom = layout.findViewById(R.id.tvTransferFrom);
        TextView tvTransferTo = layout.findViewById(R.id.tvTransferTo);
        TextView tvRemainderTime = layout.findViewById(R.id.textViewSubLeftAt);
        TextView tvFilenameLabel = layout.findViewById(R.id.textViewToday);
        ProgressBar pbFileProgress = layout.findViewById(R.id.progressBarSubscript);
        TextView tvTransferProgress = layout.findViewById(R.id.textViewTotal);
        TextView tvEllipseFileName = layout.findViewById(R.id.textViewCurrent);
        ProgressBar pbTransferProgress = layout.findViewById(R.id.additionalProgressBar);
        transferListener = new TransferProgressMonitor(this, pane,
                tvEllipseTitle,
                pbTransferProgress,
                tvTransferFrom,
                tvTransferTo,
                tvRemainderTime,
                tvFilenameLabel,
                pbFileProgress,
                tvEllipseFileName,
                tvTransferProgress);
        return transferListener;
    }

    /**
     * Takes exp as the floor of log base unit, picks the prefix at exp - 1 and scales the value.
     * Example: 1536 bytes in binary mode gives unit 1024, exp 1, prefix Ki and 1.5, so "1.5 KiB";
     * with si the same bytes give "1.5 kB". Anything below one unit, negatives included, is
     * printed as plain bytes, such as "999 B".
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Builds an scp command line that copies the selected files between this pane's host and the
     * other pane's host, to be run on targetHostUri; a null target means it runs on this pane's
     * host. Each endpoint that is not the target gets a user@host: prefix and, if its port is not
     * 22, a -P option. The -r flag is added when any selected entry is a directory.
     */
    String buildScpCommand(SftpFileSystemFragment pane, List<RemoteFile> files, String destinationPath, URI targetHostUri) {
        URI otherHostUri, currentHostUri;
        StringBuilder builder = new StringBuilder();
        builder.append("scp ");

        otherHostUri = getOtherPane(pane).getSftpSession().getSshConnection().getUri();
        currentHostUri = pane.getSftpSession().getSshConnection().getUri();

        if (targetHostUri == null) {//source
            targetHostUri = currentHostUri;
        }

        // Example: running on the other host while this host uses port 2222 adds "-P 2222 "; a
        // host on port 22 adds nothing.
        if (!targetHostUri.equals(currentHostUri)) {
            int hostPort22 = 22;
            if (currentHostUri.getPort() != hostPort22) {
                builder.append("-P ");
                builder.append(currentHostUri.getPort());
                builder.append(" ");
            }
        }
        if (!targetHostUri.equals(otherHostUri)) {
            int hostPort22 = 22;
            if (otherHostUri.getPort() != hostPort22) {
                builder.append("-P ");
                builder.append(otherHostUri.getPort());
                builder.append(" ");
            }
        }

        boolean anyDir = false;
        for (RemoteFile file : files) {
            if (file.isDirectory()) {
                anyDir = true;
                break;
            }
        }

        if (anyDir) {
            builder.append("-r ");
        }

        StringBuilder paths = new StringBuilder();
        for (RemoteFile file : files) {
            // Each source path is single-quoted on its own and followed by a space.
            paths.append(quoteShellArgument(pane.getCurrentPath() + "/" + file.getFileName()));
            paths.append(" ");
        }
        if (!targetHostUri.equals(currentHostUri)) {
            builder.append(currentHostUri.getUserInfo());
            builder.append("@");
            builder.append(currentHostUri.getHost());
            builder.append(":");
            // For a remote source the already quoted list is quoted once more as a whole before it
            // is placed after user@host:.
            builder.append(quoteShellArgument(paths.toString()));
            builder.append(" ");
        } else {
            builder.append(paths);
        }

        if (!targetHostUri.equals(otherHostUri)) {
            builder.append(otherHostUri.getUserInfo());
            builder.append("@");
            builder.append(otherHostUri.getHost());
            builder.append(":");
            // A remote destination is quoted twice, while a local destination below is quoted
            // once.
            builder.append(quoteShellArgument(quoteShellArgument(destinationPath)));
        } else {
            builder.append(quoteShellArgument(destinationPath));
        }
        return builder.toString();
    }

    /**
     * Built on first use and then reused while mDialog is set; setCancelable(false) stops back
     * presses and outside taps from closing it, which leaves the Cancel button to stop the
     * transfer.
     */
    private void showProgressDialog(Context context, View layout) {
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.sftp_transfer_title);
            builder.setView(layout);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.cancel, new TransferStopClickListener(this));
            builder.setOnCancelListener(new TransferCancelListener(this));
            mDialog = builder.create();
        }
        mDialog.show();
    }

    /**
     * Replaces the last segment in extraParts with the trimmed new name, or "Untitled" when the
     * field is empty, and rejoins the parts; extraParts is changed in place. Example:
     * "/home/u/a.txt" splits into "", "home", "u", "a.txt", and renaming to "b.txt" yields
     * "/home/u/b.txt", where the leading empty part keeps the root slash.
     */
    void renameFile(DialogInterface dialog, EditText edit, String extraParts[], SftpFileSystemFragment pane, String remotePath) {
        if (!TextUtils.isEmpty(edit.getText().toString()))
            extraParts[extraParts.length - 1] = edit.getText().toString().trim();
        else
            extraParts[extraParts.length - 1] = "Untitled";
        StringBuilder newName = new StringBuilder();
        newName.append(TextUtils.join(File.separator, extraParts));

        pane.getSftpSession().rename(remotePath, newName.toString());
        dialog.dismiss();
        // Panes that are remote, or that have no connection, show the loading blocker after the
        // rename request; local panes do not.
        if ((pane.getSftpSession().getSshConnection() == null
                || pane.getSftpSession().getSshConnection().getHostType() != ConnectionType2.local) &&
                pane.getLoadingBlocker() != null)
            pane.getLoadingBlocker().showBlocked(pane.getChildFragmentManager());
    }

    /**
     * Opens a local file in any app that handles ACTION_VIEW for its MIME type, grants it read and
     * write access, and expects the result under request code 7, the code onActivityResult checks.
     */
    void openFileInEditor(Fragment fragment, String filePath) {
        if (filePath == null) filePath = mEditedFilePath;
        File file = new File(filePath);
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        String[] parts = file.getName().split("\\.");
        // The text after the last dot is taken as the extension; a name with no dot uses the whole
        // name, and an unknown type falls back to text/plain.
        String mimeType = myMime.getMimeTypeFromExtension(parts[parts.length - 1].toLowerCase(Locale.US));
        if (mimeType == null) mimeType = "text/plain";
        Intent editFile = new Intent();
        editFile.setAction(Intent.ACTION_VIEW);
        Uri uriToFile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                uriToFile = FileProvider.getUriForFile(fragment.getActivity(), "com.server.auditor.ssh.client.fileprovider", file);
            } catch (IllegalArgumentException exception) {
                Toast.makeText(fragment.getContext(), R.string.sftp_toast_wrong_file,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            uriToFile = Uri.fromFile(file);
        }
        editFile.setDataAndType(uriToFile, mimeType);
        editFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            fragment.startActivityForResult(editFile, 7);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(fragment.getActivity(), R.string.sftp_toast_wrong_file, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the remote-file dialog; TempFolderClickListener handles the chosen action with the
     * file, the pane and the full remote path.
     */
    private void showRemoteFileActions(SftpFileSystemFragment pane, RemoteFile file, String path) {
        mDialogs.showRemoteFileDialog(pane, new TempFolderClickListener(this, file, pane, path));

    }

    /**
     * Runs the chosen editor on the remote file in the terminal tab whose index is the pane's
     * position in mFragments, or 0 if the pane is not found. The last radio child is the custom
     * option and is read from the text field; the other children map to EDITOR_COMMANDS. Example:
     * checking the second option for /etc/hosts runs "vim '/etc/hosts'; exit", so the shell closes
     * when the editor quits.
     */
    private void launchEditorCommand(SftpFileSystemFragment pane, String path, View view) {
        RadioGroup radio = view.findViewById(R.id.editors_radio_group);
        EditText editText = view.findViewById(R.id.edit_text_custom_editor);
        int index = 0;
        for (Fragment fragment : mFragments) {
            if (pane.equals(fragment)) {
                index = mFragments.indexOf(fragment);
                break;
            }
        }
        String editor;
        int id = radio.getCheckedRadioButtonId();
        View radioButton = radio.findViewById(id);
        int checkedIndex = radio.indexOfChild(radioButton);
        StringBuilder cmd = new StringBuilder();
        if (checkedIndex == radio.getChildCount() - 1) {
            editor = editText.getText().toString().trim() + " ";
        } else {
            editor = EDITOR_COMMANDS[checkedIndex];
        }
        cmd.append(editor).append(quoteShellArgument(path)).append("; exit");
        Context context = pane.getActivity();
        // The editor is saved with its trailing space, the same form used in the command.
        saveEditorPreference(context, editor);
        ((SftpFragment) mSftpFragment).runCommandInTerminal(cmd.toString(), index);
        // The blocker is shown only when stopActionModeHelper reports true.
        if (((SftpFragment) mSftpFragment).stopActionModeHelper()) {
            pane.getLoadingBlocker().showBlocked(pane.getChildFragmentManager());
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). Example: it's becomes 'it'\''s', which a POSIX shell reads back as it's.
     */
    private static String quoteShellArgument(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Deletes children before their directory, because File.delete fails on a non-empty directory;
     * only the result for the top entry is returned.
     */
    private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        return fileOrDirectory.delete();
    }

    /**
     * Asks the source session to size the selection relative to the pane's current path;
     * TransferStarter receives the result together with the same pane, files, destination and
     * listener.
     */
    private void calculateSizeAndTransfer(SftpFileSystemFragment pane, List<RemoteFile> files, String pathToDirectory, TransferListener transferListener) {
        pane.getSftpSession().calculateSizeChoosen(pane.getCurrentPath(),
                files, new TransferStarter(this, pane, files, pathToDirectory, transferListener));
    }

    /**
     * Runs a command in a terminal through a startup snippet ending in " && exit", so the terminal
     * closes only when the command succeeds. From the navigation drawer activity it always starts
     * a new terminal. Otherwise it first offers the command through putPath to the pane on the
     * terminal host, this pane before the other, and starts a new terminal only when putPath
     * returns false or neither pane matches.
     */
    void openTerminalWithCommand(SftpFileSystemFragment pane, String command) {
        SnippetItem snippet = new SnippetItem(null, command + " && exit\n", -1L, true);
        Connection terminalConnection = mDialogs.getTerminalConnection();
        terminalConnection.getOrCreateSshPropertiesIfNotExist().setStartupSnippet(snippet);
        if (pane.getActivity() instanceof SshNavigationDrawerActivity) {
            TerminalConnectionManager.startTerminalSession(pane.getActivity(), terminalConnection);
        } else {
            if (pane.getSftpSession().getSshConnection().getUri().equals(mDialogs.getTerminalHostUri())) {
                boolean action = pane.getSftpSession().putPath(command);
                if (!action) {
                    if (getOtherPane(pane).getSftpSession().getSshConnection().getUri().equals(mDialogs.getTerminalHostUri())) {
                        boolean otherPaneAction = getOtherPane(pane).getSftpSession().putPath(command);
                        if (otherPaneAction) return;
                    }
                    TerminalConnectionManager.startTerminalSession(pane.getActivity(), terminalConnection);
                }
            } else if (getOtherPane(pane).getSftpSession().getSshConnection().getUri().equals(mDialogs.getTerminalHostUri())) {
                boolean action = getOtherPane(pane).getSftpSession().putPath(command);
                if (!action) {
                    // In this branch the new terminal uses the other pane's own connection,
                    // carrying the same snippet.
                    terminalConnection = getOtherPane(pane).getSftpSession().getSshConnection();
                    terminalConnection.getOrCreateSshPropertiesIfNotExist().setStartupSnippet(snippet);
                    TerminalConnectionManager.startTerminalSession(pane.getActivity(), terminalConnection);
                }
            } else {
                TerminalConnectionManager.startTerminalSession(pane.getActivity(), terminalConnection);
            }
        }
    }

    /**
     * A pending move clears its flag and only ensures that the temp folder exists. Otherwise,
     * unless an edit result is awaited, sizing starts the transfer; while an edit is awaited
     * nothing is sent.
     */
    private void startTransfer(SftpFileSystemFragment pane, List<RemoteFile> files, String path, TransferListener transferListener) {
        if (isMovePending) {
            isMovePending = false;
            prepareTempDirectory(pane, files, path, transferListener);
        } else if (!mAwaitingEditResult) {
            calculateSizeAndTransfer(pane, files, path, transferListener);
        } else {
            isMovePending = false;
        }
    }

    /**
     * Returns the first fragment that is not this pane; it throws NullPointerException when there
     * is none, for example when mFragments holds only this pane.
     */
    final SftpFileSystemFragment getOtherPane(SftpFileSystemFragment pane) {
        for (Fragment fragment : mFragments) {
            if (!pane.equals(fragment)) {
                return (SftpFileSystemFragment) fragment;
            }
        }
        throw new NullPointerException();
    }

    /**
     * With a pending move the files go from TEMP_DIRECTORY to this pane's current path through
     * this pane's session. Otherwise they go from this pane's current path to remotePath through
     * the other pane's session, with this pane as the local side.
     */
    private void transferToRemoteHost(SftpFileSystemFragment pane, List<RemoteFile> files, String remotePath, TransferListener transferListener) {
        if (isMovePending) {
            String localPath = pane.getCurrentPath();
            SftpManager remoteHostSession = (SftpManager) pane.getSftpSession();
            ((SftpManager) pane.getSftpSession()).startTransferFilesFromLocalStorageToRemoteHost(
                    TEMP_DIRECTORY,
                    localPath,
                    remoteHostSession,
                    files,
                    transferListener);
        } else {
            String localPath = pane.getCurrentPath();
            SftpManager remoteHostSession = (SftpManager) getOtherPane(pane).getSftpSession();
            ((SftpManager) getOtherPane(pane).getSftpSession()).startTransferFilesFromLocalStorageToRemoteHost(
                    localPath,
                    remotePath,
                    remoteHostSession,
                    files,
                    transferListener);
        }
    }

    private String getOtherPath(SftpFileSystemFragment pane) {
        for (Fragment fragment : mFragments) {
            if (!pane.equals(fragment)) {
                return ((SftpFileSystemFragment) fragment).getCurrentPath();
            }
        }
        throw new NullPointerException();
    }

    /**
     * Only ensures that TEMP_DIRECTORY exists; mkdir creates just the final folder, so its parent
     * must already exist.
     */
    private void prepareTempDirectory(SftpFileSystemFragment pane, List<RemoteFile> files, String remotePath, TransferListener transferListener) {
        File pathToDirectory = new File(TEMP_DIRECTORY);
        if (!pathToDirectory.exists()) {
            pathToDirectory.mkdir();
        }
    }

    /**
     * Destination for startUpload: the saved edit target while an edit is awaited, otherwise the
     * other pane's current path.
     */
    private String getTargetPath(SftpFileSystemFragment pane) {
        String targetPath;
        if (mAwaitingEditResult) {
            targetPath = mEditTargetPath;
        } else {
            targetPath = getOtherPath(pane);
        }
        return targetPath;
    }

    /**
     * Host type of the other pane's connection, or null when that pane has no connection or there
     * is no other pane; callers compare the result with local, so null counts as not local.
     */
    public ConnectionType2 getOtherHostType(SftpFileSystemFragment pane) {
        for (Fragment fragment : mFragments) {
            if (!pane.equals(fragment)) {
                if (((SftpFileSystemFragment) fragment).getSftpSession().getSshConnection() != null) {
                    return ((SftpFileSystemFragment) fragment).getSftpSession().getSshConnection().getHostType();
                }
            }
        }
        return null;
    }

    /**
     * Acts only on request code 7 while an edit is awaited, and clears the flag first so repeated
     * results are ignored. The result code is not checked, so a closed editor also reaches the
     * dialog that offers to upload the edited copy or discard it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 7 && mAwaitingEditResult) {
            mAwaitingEditResult = false;
            File file = new File(mEditedFilePath);
            View layout = View.inflate(mSftpSystemPane.getContext(), R.layout.sftp_dialog_temp_file, null);
            Dialog dialog = mDialogs.showDialog(mSftpSystemPane, R.string.sftp_local_temp_file_action, null, null, layout);
            layout.findViewById(R.id.buttonUpload).setOnClickListener(new FileSelectClickListener(this, file, dialog));
            layout.findViewById(R.id.buttonDiscard).setOnClickListener(new CancelClickListener(this, dialog));
        }
    }

    /**
     * Tracks the last two editors in private preferences. lastButOne takes the previous
     * lastEditor, or keeps its stored value when lastEditor is empty, and picking the lastButOne
     * editor again stores an empty lastEditor. Example from empty prefs: vim gives last=vim,
     * butOne=empty; vim again gives last=empty, butOne=vim; nano then gives last=nano, butOne=vim.
     */
    public void saveEditorPreference(Context context, String editor) {
        String newEditorString = String.valueOf(editor);
        SharedPreferences sharedPref =
                context.getSharedPreferences("sharedPreferenceSftpEditorsRate", Context.MODE_PRIVATE);
        String lastEditor = sharedPref.getString("lastEditor", "");
        String lastButOne;
        if (TextUtils.isEmpty(lastEditor))
            lastButOne = sharedPref.getString("lastButOne", "");
        else
            lastButOne = String.valueOf(lastEditor);
        if (newEditorString.equals(lastButOne))
            editor = "";
        else
            editor = newEditorString;
        SharedPreferences.Editor editorPref = sharedPref.edit();
        editorPref.putString("lastEditor", editor);
        editorPref.putString("lastButOne", lastButOne);
        editorPref.apply();
    }

    public void showFileActions(SftpFileSystemFragment pane, RemoteFile file) {
        mDialogs.showFileActions(pane, file);
    }

    /**
     * Prefills the field with the last path segment and puts the cursor after it; the split parts
     * go to RenameClickListener so that renameFile swaps only that segment. A split with no parts
     * leaves the field empty.
     */
    public void showRenameDialog(SftpFileSystemFragment pane, String remotePath) {
        String lastPart = "";
        LinearLayout layout = (LinearLayout) LayoutInflater.from(pane.getActivity()).inflate(R.layout.edit_text_dialog, null);
        EditText edit = layout.findViewById(R.id.editTextDialog);
        String[] extraParts = remotePath.split(File.separator);
        if (extraParts.length != 0) {
            lastPart = extraParts[extraParts.length - 1];
        }
        edit.setText(lastPart);
        edit.setSelection(lastPart.length());
        mDialogs.showDialog(pane, R.string.sftp_rename_dialog_title,
                new RenameClickListener(this, edit, extraParts, pane, remotePath), edit, layout);
    }

    public void onEditorSelected(SftpFileSystemFragment pane, String remotePath, View layout, DialogInterface dialogInterface, int which) {
        launchEditorCommand(pane, remotePath, layout);
    }

    /**
     * Works like launchEditorCommand but takes the editor text directly; the text is prefixed as
     * is, so it must end with a space or the quoted path runs into it.
     */
    public void runEditorCommand(SftpFileSystemFragment pane, String remotePath, String text) {
        int index = 0;
        for (Fragment fragment : mFragments) {
            if (pane.equals(fragment)) {
                index = mFragments.indexOf(fragment);
                break;
            }
        }
        Context context = pane.getActivity();
        saveEditorPreference(context, text);
        String cmd = text + quoteShellArgument(remotePath) + "; exit";
        ((SftpFragment) mSftpFragment).runCommandInTerminal(cmd, index);
        if (((SftpFragment) mSftpFragment).stopActionModeHelper()) {
            pane.getLoadingBlocker().showBlocked(pane.getChildFragmentManager());
        }
    }

    /**
     * Inflates a fresh progress layout and monitor, shows the shared dialog, then picks a route. A
     * pending move uploads from the temp folder, and a local pane copies local-to-local or pushes
     * to a remote other pane. A remote pane pulls to a local other pane. Two remote panes pull to
     * local storage while an edit is awaited and otherwise go through startTransfer.
     */
    public void startUpload(SftpFileSystemFragment pane, List<RemoteFile> files) {
        String remotePath = getTargetPath(pane);
        View layout = LayoutInflater.from(pane.getActivity()).inflate(R.layout.progress_layout, null);
        mTransferProgress = createTransferProgress(pane, layout);
        showProgressDialog(pane.getActivity(), layout);
        if (isMovePending) {
            uploadFiles(pane, files, remotePath);
            return;
        }
        if (pane.getSftpSession().getSshConnection() != null &&
                pane.getSftpSession().getSshConnection().getHostType() == ConnectionType2.local) {
            if (getOtherHostType(pane) == ConnectionType2.local) {
                ((SftpManager) pane.getSftpSession()).startTransferFromLocalToLocal(
                        pane.getCurrentPath(), remotePath, files, mTransferProgress);
            } else {
                transferToRemoteHost(pane, files, remotePath, mTransferProgress);
            }
        } else {
            if (getOtherHostType(pane) == ConnectionType2.local) {
                SftpManager localSession = (SftpManager) pane.getSftpSession();
                ((SftpManager) pane.getSftpSession()).startTransferFilesFromRemoteHostToLocalStorage(
                        pane.getCurrentPath(), files, remotePath, localSession, mTransferProgress);
                return;
            }
            // The awaited-edit shortcut needs both sessions to be non-legacy; if either is legacy,
            // the upload always goes through startTransfer.
            if (!pane.getSftpSession().isLegacy() && !getOtherPane(pane).getSftpSession().isLegacy()) {
                if (mAwaitingEditResult) {
                    SftpManager localSession = (SftpManager) pane.getSftpSession();
                    ((SftpManager) pane.getSftpSession()).startTransferFilesFromRemoteHostToLocalStorage(
                            pane.getCurrentPath(), files, remotePath, localSession, mTransferProgress);
                } else {
                    startTransfer(pane, files, remotePath, mTransferProgress);
                }
            } else {
                startTransfer(pane, files, remotePath, mTransferProgress);
            }
        }
    }

    /**
     * Entry point for pending-move uploads; progress goes to the listener set by the latest
     * startUpload.
     */
    public void uploadFiles(SftpFileSystemFragment pane, List<RemoteFile> files, String remotePath) {
        Timber.d("--- Start upload file", new Object[0]);
        transferToRemoteHost(pane, files, remotePath, mTransferProgress);
    }

    /**
     * Copies from this pane's current path to remotePath on the other pane's host, with this
     * pane's session as the source; progress is reported to mTransferProgress.
     */
    protected void transferBetweenRemoteHosts(SftpFileSystemFragment pane, List<RemoteFile> files, String remotePath, TransferListener transferListener) {
        SftpManager sourceSession = (SftpManager) pane.getSftpSession();
        SftpManager targetSession = (SftpManager) getOtherPane(pane).getSftpSession();
        ((SftpManager) pane.getSftpSession()).startTransferFilesBetweenRemoteHosts(pane.getCurrentPath(), remotePath, sourceSession, targetSession, files, mTransferProgress);
    }

    public void setFragments(List<Fragment> fragments) {
        mFragments = fragments;
    }

    /**
     * Drops a pending move and empties the temp folder; does nothing when no move is pending.
     */
    public void cleanupPendingUpload() {
        if (isMovePending) {
            isMovePending = false;
            clearTempDirectory();
        }
    }

    public void refreshOtherPane(SftpFileSystemFragment pane) {
        getOtherPane(pane).getSftpSession().ls();
    }

    /**
     * Local files open directly in an external app; remote files first get the remote-file action
     * dialog with their full path. A pane with no connection counts as remote.
     */
    public void openFile(SftpFileSystemFragment pane, RemoteFile file) {
        boolean isLocalFilesystem = false;
        if (pane.getSftpSession().getSshConnection() != null &&
                pane.getSftpSession().getSshConnection().getHostType() == ConnectionType2.local) {
            isLocalFilesystem = true;
        }
        if (isLocalFilesystem) {
            String filePath = pane.getCurrentPath() + File.separator + file.getFileName();
            openFileInEditor(mSftpFragment, filePath);
        } else {
            String path = pane.getCurrentPath() + File.separator + file.getFileName();
            showRemoteFileActions(pane, file, path);
        }
    }

    /**
     * The custom radio button and its text field are passed to showRequiredFieldDialog, and
     * EditorChoiceListener handles the confirmation with the pane, path and layout.
     */
    public void showSelectEditorDialog(SftpFileSystemFragment pane, String remotePath) {
        View layout = View.inflate(pane.getContext(), R.layout.dialog_select_editor_layout, null);
        EditText editText = layout.findViewById(R.id.edit_text_custom_editor);
        RadioButton custom = layout.findViewById(R.id.editor_custom);
        mDialogs.showRequiredFieldDialog(pane, R.string.sftp_remote_file_select_editor_title,
                new EditorChoiceListener(this, pane, remotePath, layout), custom, editText, layout);
    }

    /**
     * Deletes everything inside TEMP_DIRECTORY but keeps the folder itself; a missing folder is
     * skipped.
     */
    public void clearTempDirectory() {
        File fileDirectory = new File(TEMP_DIRECTORY);
        if (fileDirectory.isDirectory()) {
            for (File child : fileDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
    }

    public void refreshPane(SftpFileSystemFragment pane) {
        pane.getSftpSession().ls();
    }

    /**
     * Wraps one file in a list so it follows the same route choice as a multi-file upload.
     */
    public void transferSingleFile(SftpFileSystemFragment pane, RemoteFile file) {
        List<RemoteFile> list = new ArrayList<>();
        list.add(file);
        startUpload(pane, list);
    }

    public AlertDialog getProgressDialog() {
        return mDialog;
    }

    public boolean isUploadPending() {
        return isMovePending;
    }

    /**
     * Only forgets the dialog reference, so the next showProgressDialog builds a new dialog; the
     * dialog itself is not dismissed here.
     */
    public void dismissProgressDialog() {
        mDialog = null;
    }
}
