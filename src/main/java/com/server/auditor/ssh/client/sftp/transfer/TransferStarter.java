/*
 * Receives the computed size of a pending transfer and decides whether it starts at once or needs
 * confirmation. onSizeCalculated compares the size with a limit read from preferences and the
 * max_scp_size array. It then either calls transferBetweenRemoteHosts directly or shows one of two
 * large-transfer dialogs, whose listeners call back into dismissDialog or proceedTransfer.
 * showEditDialog shows a text dialog through the helper's mDialogs.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import java.util.List;

import timber.log.Timber;

class TransferStarter implements SftpCalcSizeListener {

    final SftpFileSystemFragment fragment;
    final List files;
    final String remotePath;
    final TransferListener callback;
    final SftpTransferHelper owner;

    TransferStarter(SftpTransferHelper owner, SftpFileSystemFragment fragment, List files, String remotePath, TransferListener callback) {
        this.owner = owner;
        this.fragment = fragment;
        this.files = files;
        this.remotePath = remotePath;
        this.callback = callback;
    }

    void showEditDialog(String id) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        LinearLayout viewGroup = (LinearLayout) inflater.inflate(R.layout.edit_text_dialog, null);
        EditText input = (EditText) viewGroup.findViewById(R.id.editTextDialog);
        input.setText(id);
        owner.mDialogs.showEditTextDialog(this.fragment, R.string.script, new RenameDialogListener(this, input), input, viewGroup);
    }

    /**
     * Turns an entry such as "10 MB" into bytes using powers of 1024, so 10 MB gives 10485760. A
     * unit other than kB, MB or GB leaves the number as it is.
     */
    private long parseSize(String sizeStr) {
        String[] sizes = sizeStr.split("\\ ");
        Long res = Long.valueOf(0);

        try {
            // A failed parse leaves res at 0, which the zero check below turns into
            // Long.MAX_VALUE, so no size exceeds the limit.
            res = Long.parseLong(sizes[0]);
        } catch (Exception ignored) {

        }

        if (sizes.length > 1) {
            if (sizes[1].equals("kB"))
                res = res * 1024;
            else if (sizes[1].equals("MB"))
                res = res * 1024 * 1024;
            else if (sizes[1].equals("GB"))
                res = res * 1024 * 1024 * 1024;
        }
        if (res == 0) {
            Timber.w("Possible incorrect settedSize");
            return Long.MAX_VALUE;
        } else
            return res;

    }

    @Override
    public void onSizeCalculated(long totalSize) {
        SharedPreferences settings = TermiusStorage.getInstance().getPreferences();

        String[] values = fragment.getActivity().getResources().getStringArray(R.array.max_scp_size);
        // The stored index selects the limit entry; without a stored value the middle entry is
        // used, for example index 2 of 5 entries.
        long settedSize = parseSize(values[settings.getInt(this.owner.mAvailableKey, values.length / 2)]);

        final ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener(this);
        final DialogCancelListener dialogCancelListener = new DialogCancelListener(this);

        // Above the configured size limit the user is asked before the transfer starts
        if (totalSize > settedSize && fragment.getSftpSession().getSshConnection() != null && owner.getOtherPane(fragment).getSftpSession().getSshConnection() != null) {

            // This branch runs only when both this pane and the other pane have an SSH connection,
            // and it gets the host-to-host dialog with the confirm listener.
            owner.mDialogs.showLargeTransferBetweenHostsDialog(this.fragment, confirmDialogListener, dialogCancelListener, owner.getOtherPane(this.fragment));


        } else if (totalSize > settedSize) {

            // Unlike in the branch above, this listener is built with the files, path and callback
            // themselves.
            DialogClickListener listener = new DialogClickListener(this,
                    this.fragment, this.files,
                    this.remotePath, this.callback);

            owner.mDialogs.showLargeTransferDialog(this.fragment, listener, dialogCancelListener, owner.getOtherPane(this.fragment));
        } else owner.transferBetweenRemoteHosts(fragment, files, remotePath, callback);
    }

    /**
     * The dialog argument is not used; the helper's mDialog and its progress dialog are closed
     * only when mDialog is set.
     */
    public void dismissDialog(DialogInterface dialog) {
        if (owner.mDialog != null) {
            owner.mDialog.dismiss();
            owner.dismissProgressDialog();
        }
    }

    /**
     * The dialog and which arguments are ignored; only the fragment, items, path and callback
     * reach the transfer.
     */
    public void proceedTransfer(SftpFileSystemFragment sftpFragment, List items, String destPath, TransferListener callback, DialogInterface dialog, int which) {
        owner.transferBetweenRemoteHosts(sftpFragment, items, destPath, callback);
    }

}
