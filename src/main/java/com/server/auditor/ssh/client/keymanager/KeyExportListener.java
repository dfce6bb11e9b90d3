/*
 * Turns the outcome of a key-export command into feedback when its SSH session ends or fails to
 * connect. Both callbacks check the command's state in the same order. A non-empty error message
 * comes first, then a non-zero response code that carries a message. Otherwise the export counts
 * as a success on disconnect and as a failure on a failed connect.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.TextUtils;

import com.crystalnix.termius.libtermius.wrappers.arch.KeyExportExecCommand;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sessions.SessionListener;

import java.util.Locale;

import core.client.api.connection.ssh.session.SshSessionBase;

/**
 * Listener that receives events when key exported.
 */
class KeyExportListener implements SessionListener {

    final SshKeyExpActivity activity;
    final KeyExportExecCommand command;

    KeyExportListener(SshKeyExpActivity activity, KeyExportExecCommand command) {
        this.activity = activity;
        this.command = command;
    }

    @Override
    public void onSessionConnected(SshSessionBase session) {

    }

    @Override
    public void onSessionDisconnected(SshSessionBase session) {
        // A non-empty error message takes priority over any response code the command holds.
        if (!TextUtils.isEmpty(command.getErrorMessage())) {
            SshKeyExpActivity.showErrorMessage(activity, String.format(Locale.getDefault(),
                    "Error type=%1$d; code=%2$d; message=%3$s",
                    command.getErrorType(), command.getErrorCode(), command.getErrorMessage()));
        } else if (command.getResponseCode() != 0 && !TextUtils.isEmpty(command.getResponseMessage())) {
            // The format prints only arguments two and three, so a response code of 1 with the
            // message "denied" gives "Response code=1; message=denied". The error type fills
            // position one so that the indexes line up.
            SshKeyExpActivity.showErrorMessage(activity, String.format(Locale.getDefault(),
                    "Response code=%2$d; message=%3$s",
                    command.getErrorType(), command.getResponseCode(), command.getResponseMessage()));
        } else {
            activity.showToast(R.string.toast_export_sucsses);
        }
        // Runs on every path, so the export screen closes after an error as well as after success.
        activity.finish();
    }

    @Override
    public void onSessionConnectFailed(int code) {
        if (!TextUtils.isEmpty(command.getErrorMessage())) {
            SshKeyExpActivity.showErrorMessage(activity, String.format(Locale.getDefault(),
                    "Error type=%1$d; code=%2$d; message=%3$s",
                    command.getErrorType(), command.getErrorCode(), command.getErrorMessage()));
        } else if (command.getResponseCode() != 0 && !TextUtils.isEmpty(command.getResponseMessage())) {
            SshKeyExpActivity.showErrorMessage(activity, String.format(Locale.getDefault(),
                    "Response code=%2$d; message=%3$s",
                    command.getErrorType(), command.getResponseCode(), command.getResponseMessage()));
        } else {
            // Reached when the connect failed and the command gave no message. Unlike a
            // disconnect, this path leaves the screen open.
            activity.showToast(R.string.toast_export_failed);
        }
    }
}
