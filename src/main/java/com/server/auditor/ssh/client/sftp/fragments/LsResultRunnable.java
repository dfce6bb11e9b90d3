/*
 * Carries a listing's result string and its file list, and hands both to onLsLoaded in one call
 * when the runnable is run.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import lib.terminal.core.files.browser.model.RemoteFile;

import java.util.List;

/** Hands a listing (or its error) on to the panel's listener. */
final class LsResultRunnable implements Runnable {
    private final SftpSessionListener listener;
    private final String result;
    private final List<RemoteFile> files;

    LsResultRunnable(SftpSessionListener listener, String result, List<RemoteFile> files) {
        this.listener = listener;
        this.result = result;
        this.files = files;
    }

    @Override
    public void run() {
        // Both values arrive in a single call, so the listener sees the result and the files
        // together.
        listener.onLsLoaded(result, files);
    }
}
