package com.server.auditor.ssh.client.sftp.fragments;

import android.view.View;

/** Hands a finished directory removal on to the panel's listener, which may ask to confirm. */
final class RmDirResultRunnable implements Runnable {
    private final SftpSessionListener listener;
    private final String message;
    private final View.OnClickListener confirmListener;
    private final String result;

    RmDirResultRunnable(SftpSessionListener listener, String message, View.OnClickListener confirmListener, String result) {
        this.listener = listener;
        this.message = message;
        this.confirmListener = confirmListener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.confirmRemove(message, confirmListener, result);
    }
}
