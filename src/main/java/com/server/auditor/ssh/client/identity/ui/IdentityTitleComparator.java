/*
 * Stateless comparator for Identity objects that passes each comparison to the static
 * SelectionFragment.compareIdentitiesByTitle. Its constructor is private, so INSTANCE is the only
 * instance.
 */
package com.server.auditor.ssh.client.identity.ui;

import com.server.auditor.ssh.client.models.Identity;

import java.util.Comparator;

public final class IdentityTitleComparator implements Comparator<Identity> {

    public static final IdentityTitleComparator INSTANCE = new IdentityTitleComparator();

    private IdentityTitleComparator() {
    }

    @Override
    public final int compare(Identity model1, Identity model2) {
        return SelectionFragment.compareIdentitiesByTitle(model1, model2);
    }
}
