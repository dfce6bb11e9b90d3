/*
 * Captures a password and a MutableLiveData so that PasswordStrengthViewModel.measureStrength runs
 * on them later, at whatever time and on whatever thread this runnable is executed.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

public final class DeferredPostRunnable implements Runnable {
    private final String password;
    private final androidx.lifecycle.MutableLiveData liveData;

    public DeferredPostRunnable(String password, androidx.lifecycle.MutableLiveData liveData) {
        super();
        this.password = password;
        this.liveData = liveData;
    }

    @Override
    public final void run() {
        RegistrationFragment.PasswordStrengthViewModel.measureStrength(this.password, this.liveData);
    }
}
