package com.server.auditor.ssh.client.snippet.run;

/** Run a moment after the terminals page's selection ends: its run panel is dismissed. */
class DelayedRefreshRunnable implements Runnable {
    private final SnippetTargetsFragment fragment;

    DelayedRefreshRunnable(SnippetTargetsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.getEmptyLayoutId();
    }
}
