package com.server.auditor.ssh.client.sftp.fragments;

/** Hands a finished mkdir on to the panel's listener. */
final class MkDirResultRunnable implements Runnable {
    private final SftpSessionListener listener;
    private final String result;

    MkDirResultRunnable(SftpSessionListener listener, String result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.onCreateResult(result);
    }
}
