package com.server.auditor.ssh.client.sftp.fragments;

/** Hands a finished cd on to the panel's listener, on the UI thread. */
final class CdResultRunnable implements Runnable {
    private final SftpSessionListener listener;
    private final boolean result;

    CdResultRunnable(SftpSessionListener listener, boolean result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.onCdFinished(result);
    }
}
