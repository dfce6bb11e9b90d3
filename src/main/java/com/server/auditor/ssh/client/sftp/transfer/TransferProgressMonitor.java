/*
 * Receives transfer callbacks, keeps the byte counters that the three Runnables share, and posts
 * each view update to the fragment activity's UI thread. onProgress stores the overall size, and
 * onTransferItem resets the per-item counters and posts TransferStartRunnable. Each shouldContinue
 * posts a TransferProgressRunnable with the new byte count, and end posts TransferEndRunnable.
 * stop clears the flag that shouldContinue returns and cancels the session's transfer.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.server.auditor.ssh.client.sftp.fragments.SftpFileSystemFragment;

import timber.log.Timber;

class TransferProgressMonitor implements TransferListener {

    final TextView sourcePathView;
    final TextView destPathView;
    final TextView sizeView;
    final TextView percentView;
    final TextView totalSizeView;
    final ProgressBar totalProgressBar;
    /**
     * Bytes moved across all items; TransferProgressRunnable adds to it and nothing here resets
     * it, unlike progressBytes.
     */
    float transferredSize;
    final SftpTransferHelper owner;
    final TextView totalPercentView;
    final ProgressBar fileProgressBar;
    /**
     * Size of the current item, set by TransferStartRunnable; it starts at 1 per item so the
     * percentage division never divides by zero.
     */
    float progressMax;
    /**
     * Overall byte count reported by onProgress; 0 means not yet known, and
     * TransferProgressRunnable then skips the overall view.
     */
    long totalSize;
    final SftpFileSystemFragment fragment;
    float progressBytes;
    final TextView preparingLabel;
    /**
     * Returned by shouldContinue, so after stop() the transfer sees false on its next progress
     * report.
     */
    private boolean running;

    TransferProgressMonitor(SftpTransferHelper owner,
                            SftpFileSystemFragment fragment,
                            TextView preparingLabel,
                            ProgressBar fileProgressBar,
                            TextView sourcePathView,
                            TextView destPathView,
                            TextView sizeView,
                            TextView percentView,
                            ProgressBar totalProgressBar,
                            TextView totalPercentView,
                            TextView totalSizeView) {
        this.owner = owner;
        this.fragment = fragment;
        this.preparingLabel = preparingLabel;
        this.fileProgressBar = fileProgressBar;
        this.sourcePathView = sourcePathView;
        this.destPathView = destPathView;
        this.sizeView = sizeView;
        this.percentView = percentView;
        this.totalProgressBar = totalProgressBar;
        this.totalPercentView = totalPercentView;
        this.totalSizeView = totalSizeView;
        totalSize = 0;
        transferredSize = 0;
        running = true;
    }

    @Override
    public void onTransferItem(int i, String from, String to, long dataSize) {
        Timber.d("--- SftpTransferProgressMonitor: Init from %s to %s, size of data: %s", from, to, dataSize);
        progressBytes = 0;
        progressMax = 1;
        fragment.getActivity().runOnUiThread(new TransferStartRunnable(this, from, to, dataSize));
    }

    @Override
    public boolean shouldContinue(long add) {
        // The view update runs later on the UI thread, while the return value tells the transfer
        // at once whether to go on.
        fragment.getActivity().runOnUiThread(new TransferProgressRunnable(this, add));
        return running;
    }

    @Override
    public void onProgress(long progress) {
        Timber.d("--- SftpTransferProgressMonitor: Total size = %s", progress);
        totalSize = progress;
    }

    @Override
    public void end() {
        Timber.d("--- SftpTransferProgressMonitor: end()");
        fragment.getActivity().runOnUiThread(new TransferEndRunnable(this));
    }

    @Override
    public void stop() {
        Timber.d("--- SftpTransferProgressMonitor: stop()");
        // Cleared before cancelling, so any further shouldContinue call returns false regardless
        // of when cancelTransferring takes effect.
        running = false;
        SftpManager session = (SftpManager) fragment.getSftpSession();
        session.cancelTransferring();
    }

}
