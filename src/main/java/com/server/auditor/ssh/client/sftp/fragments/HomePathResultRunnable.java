package com.server.auditor.ssh.client.sftp.fragments;

/** Hands the session's home directory on to the panel's listener. */
final class HomePathResultRunnable implements Runnable {
    private final SftpSessionListener listener;
    private final String homePath;

    HomePathResultRunnable(SftpSessionListener listener, String homePath) {
        this.listener = listener;
        this.homePath = homePath;
    }

    @Override
    public void run() {
        listener.onHomePathLoaded(homePath);
    }
}
