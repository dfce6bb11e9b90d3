/*
 * Applies one progress increment on the UI thread, updating the current item's percentage and,
 * once the overall size is known, the overall percentage.
 */
package com.server.auditor.ssh.client.sftp.transfer;

class TransferProgressRunnable implements Runnable {

    final TransferProgressMonitor monitor;

    final long bytesDelta;

    TransferProgressRunnable(TransferProgressMonitor monitor, long delta) {
        this.monitor = monitor;
        this.bytesDelta = delta;
    }

    @Override
    public void run() {
        monitor.progressBytes = monitor.progressBytes + this.bytesDelta;
        // Example: 512 bytes of a progressMax of 2048 give 25; both percentages are clamped at
        // 100.
        int percent = Math.round(monitor.progressBytes / monitor.progressMax * 100);
        if (percent > 100) {
            percent = 100;
        }
        monitor.percentView.setText(percent + "%");
        if (monitor.totalProgressBar.isIndeterminate()) {
            monitor.totalProgressBar.setIndeterminate(false);
        }
        monitor.totalProgressBar.setProgress(percent);
        monitor.transferredSize = (float) (monitor.transferredSize + this.bytesDelta);
        // totalSize stays 0 until onProgress reports it, and this guard keeps the overall
        // percentage from dividing by zero.
        if (monitor.totalSize != 0) {
            percent = Math.round(monitor.transferredSize / monitor.totalSize * 100);
            if (percent > 100) {
                percent = 100;
            }
            monitor.totalPercentView.setText(percent + "%");
            if (monitor.fileProgressBar.isIndeterminate()) {
                monitor.fileProgressBar.setIndeterminate(false);
            }
            monitor.fileProgressBar.setProgress(percent);
        }
    }
}
