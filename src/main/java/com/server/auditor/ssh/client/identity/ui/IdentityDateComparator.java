/*
 * Stateless comparator for Identity objects that passes each comparison to the static
 * SelectionFragment.compareIdentitiesByDate. Its constructor is private, so INSTANCE is the only
 * instance.
 */
package com.server.auditor.ssh.client.identity.ui;

import com.server.auditor.ssh.client.models.Identity;

import java.util.Comparator;

public final class IdentityDateComparator implements Comparator<Identity> {

    public static final IdentityDateComparator INSTANCE = new IdentityDateComparator();

    private IdentityDateComparator() {
    }

    @Override
    public final int compare(Identity model1, Identity model2) {
        return SelectionFragment.compareIdentitiesByDate(model1, model2);
    }
}
