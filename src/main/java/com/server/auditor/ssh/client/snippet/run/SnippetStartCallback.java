package com.server.auditor.ssh.client.snippet.run;

import com.server.auditor.ssh.client.session.TerminalSessionCallback;

/** Adds each session started for the snippet to the run's list. */
class SnippetStartCallback implements TerminalSessionCallback {
    private final SnippetExecutionFragment fragment;

    SnippetStartCallback(SnippetExecutionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSessionSelected(int sessionId) {
        fragment.addConnection(sessionId);
    }
}
