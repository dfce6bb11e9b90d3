package com.server.auditor.ssh.client.sftp.fragments;

/** Hands a finished removal on to the panel's listener. */
final class RmResultRunnable implements Runnable {
    private final SftpSessionListener listener;
    private final String result;

    RmResultRunnable(SftpSessionListener listener, String result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.onRemoveResult(result);
    }
}
