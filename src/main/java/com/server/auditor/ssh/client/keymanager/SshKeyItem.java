package com.server.auditor.ssh.client.keymanager;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/** A saved key as a picker lists it: its label, and its row id for the pick. */
public class SshKeyItem {
    private final SshKeyDBModel key;

    public SshKeyItem(SshKeyDBModel key) {
        this.key = key;
    }

    public long getItemId() {
        return key.getIdInDatabase();
    }

    public String getLabel() {
        return key.getLabel();
    }

    /** The key's type, as its list row describes it. */
    public String getDescription() {
        return key.getKeyType();
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
