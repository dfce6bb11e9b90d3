/*
 * Stateless comparator for SshKeyItem objects that passes each comparison to the static
 * SelectionFragment.compareKeysByTitle. Its constructor is private, so INSTANCE is the only
 * instance.
 */
package com.server.auditor.ssh.client.identity.ui;

import com.server.auditor.ssh.client.keymanager.SshKeyItem;

import java.util.Comparator;

public final class SshKeyTitleComparator implements Comparator<SshKeyItem> {

    public static final SshKeyTitleComparator INSTANCE = new SshKeyTitleComparator();

    private SshKeyTitleComparator() {
    }

    @Override
    public final int compare(SshKeyItem model1, SshKeyItem model2) {
        return SelectionFragment.compareKeysByTitle(model1, model2);
    }
}
