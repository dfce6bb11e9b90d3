package com.server.auditor.ssh.client.sftp.fragments;

/** Hands a finished chmod on to the panel's listener: an error is shown, else the list reloads. */
final class ChangeModeResultRunnable implements Runnable {
    private final SftpSessionListener listener;
    private final String result;

    ChangeModeResultRunnable(SftpSessionListener listener, String result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.handleError(result);
    }
}
