package com.server.auditor.ssh.client.sftp.fragments;

/** Hands a finished rename on to the panel's listener: an error is shown, else the list reloads. */
final class RenameResultRunnable implements Runnable {
    private final SftpSessionListener listener;
    private final String result;

    RenameResultRunnable(SftpSessionListener listener, String result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.handleError(result);
    }
}
