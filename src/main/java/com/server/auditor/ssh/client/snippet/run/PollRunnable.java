package com.server.auditor.ssh.client.snippet.run;

/** One poll of the running snippet's sessions (SnippetExecutionFragment reposts it until done). */
class PollRunnable implements Runnable {
    private final SnippetExecutionFragment fragment;

    PollRunnable(SnippetExecutionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.disconnectAllSessions();
    }
}
