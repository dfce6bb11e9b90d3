/*
 * Switches the progress view from its preparing state to the transfer view for one item, showing
 * the item's paths and size, and sets progressMax, which is the divisor TransferProgressRunnable
 * uses.
 */
package com.server.auditor.ssh.client.sftp.transfer;

import android.view.View;
import android.widget.TextView;

class TransferStartRunnable implements Runnable {

    final TransferProgressMonitor monitor;
    final String source;
    final String destination;
    final long totalSize;

    TransferStartRunnable(TransferProgressMonitor monitor, String source, String destination, long totalSize) {
        this.monitor = monitor;
        this.source = source;
        this.destination = destination;
        this.totalSize = totalSize;
    }

    @Override
    public void run() {
        monitor.preparingLabel.setVisibility(View.GONE);
        ((View) monitor.fileProgressBar.getParent()).setVisibility(View.VISIBLE);
        monitor.sourcePathView.setText(source);
        monitor.destPathView.setText(destination);
        monitor.sizeView.setVisibility(View.VISIBLE);
        TextView sizeView = monitor.sizeView;
        sizeView.setText(SftpTransferHelper.formatFileSize(totalSize, true));
        // Must be set before this item's progress updates arrive, since TransferProgressRunnable
        // divides progressBytes by it.
        monitor.progressMax = this.totalSize;
        monitor.percentView.setVisibility(View.VISIBLE);
        monitor.percentView.setText(String.valueOf(0));
        monitor.totalProgressBar.setMax(100);
        // When the overall size equals this item's size, the second bar adds nothing and is
        // hidden; for example, an item of 4096 bytes with a totalSize of 4096 shows only one
        // percentage.
        if (monitor.totalSize == monitor.progressMax) {
            monitor.fileProgressBar.setVisibility(View.GONE);
            monitor.totalPercentView.setVisibility(View.GONE);
        } else {
            monitor.fileProgressBar.setVisibility(View.VISIBLE);
            monitor.totalPercentView.setVisibility(View.VISIBLE);
            monitor.fileProgressBar.setMax(100);
            monitor.totalSizeView.setText(SftpTransferHelper.formatFileSize(monitor.totalSize, true));
        }
    }
}
