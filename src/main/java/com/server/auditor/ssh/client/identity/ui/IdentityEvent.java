/*
 * Immutable message carrying an Identity, which IdentityEditFragment.saveEditor posts on the
 * EventBus.
 */
package com.server.auditor.ssh.client.identity.ui;

import com.server.auditor.ssh.client.models.Identity;

public final class IdentityEvent {
    public final Identity identity;

    public IdentityEvent(Identity identity) {
        this.identity = identity;
    }
}
