package com.server.auditor.ssh.client.sftp.fragments;

/** Hands the session's resolved current path on to the panel's listener. */
final class PathResultRunnable implements Runnable {
    private final SftpSessionListener listener;
    private final String path;

    PathResultRunnable(SftpSessionListener listener, String path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void run() {
        listener.onPathChanged(path);
    }
}
