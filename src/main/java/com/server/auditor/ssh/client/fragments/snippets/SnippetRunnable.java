package com.server.auditor.ssh.client.fragments.snippets;

/**
 * Runnable that forwards run() to refreshRules on the fragment it was built with.
 */
public final class SnippetRunnable implements Runnable
{
    private final PortKnockingFragment fragment;
    
    public SnippetRunnable(final PortKnockingFragment snippetFragment) {
        this.fragment = snippetFragment;
    }
    
    @Override
    public final void run() {
        this.fragment.refreshRules();
    }
}
