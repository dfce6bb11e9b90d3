package com.server.auditor.ssh.client.fragments.loginregistration;

/**
 * Holds the fragment so initDependencies happens only when this runnable is executed.
 */
public final class InitRunnable implements Runnable {
    private final RegistrationFragment fragment;

    public InitRunnable(RegistrationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.initDependencies();
    }
}
