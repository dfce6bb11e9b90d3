/*
 * Stateless comparator for SshKeyItem objects that passes each comparison to the static
 * SelectionFragment.compareKeysByDate. Its constructor is private, so INSTANCE is the only
 * instance.
 */
package com.server.auditor.ssh.client.identity.ui;

import com.server.auditor.ssh.client.keymanager.SshKeyItem;

import java.util.Comparator;

public final class SshKeyDateComparator implements Comparator<SshKeyItem> {

    public static final SshKeyDateComparator INSTANCE = new SshKeyDateComparator();

    private SshKeyDateComparator() {
    }

    @Override
    public final int compare(SshKeyItem model1, SshKeyItem model2) {
        return SelectionFragment.compareKeysByDate(model1, model2);
    }
}
