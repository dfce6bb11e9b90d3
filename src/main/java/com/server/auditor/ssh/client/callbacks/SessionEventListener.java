package com.server.auditor.ssh.client.callbacks;

/** What the terminal sessions ask of the app. */
public interface SessionEventListener {
    /** The sessions to other machines are to end. */
    void disconnectSessions();

    /** Something waits for the sync (a new history entry). */
    void onSyncRequested();
}
