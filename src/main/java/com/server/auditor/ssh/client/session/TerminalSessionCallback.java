package com.server.auditor.ssh.client.session;

/** Told the id of the terminal session that was started for the caller. */
public interface TerminalSessionCallback {

    void onSessionSelected(int sessionId);
}
