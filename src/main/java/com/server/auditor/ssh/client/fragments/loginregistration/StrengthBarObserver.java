/*
 * Observer that passes each new value, with the captured bar, to
 * RegistrationFragment.updateStrengthBar; the value must be an Integer or null, or the cast
 * throws.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import com.server.auditor.ssh.client.widget.PasswordStrengthBar;

public final class StrengthBarObserver implements androidx.lifecycle.Observer {
    private final PasswordStrengthBar strengthBar;

    public StrengthBarObserver(PasswordStrengthBar strengthBar) {
        super();
        this.strengthBar = strengthBar;
    }

    @Override
    public final void onChanged(Object value) {
        RegistrationFragment.updateStrengthBar(this.strengthBar, (Integer) value);
    }
}
