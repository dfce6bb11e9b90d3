package com.server.auditor.ssh.client.sftp.fragments;

/** After a storage class is changed, the pane lists its directory again. */
final class ConfirmRunnable implements Runnable {
    private final StorageClassCallback callback;

    ConfirmRunnable(StorageClassCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.applySortMode();
    }
}
