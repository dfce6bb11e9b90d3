package com.server.auditor.ssh.client.fragments.identities;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.identity.ui.BaseIdentityActions;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;

/**
 * The Identities section's actions on saved identities: several are removed at once
 * (BaseIdentityActions), a single one is handed to onIdentitySelected, which decides.
 */
public abstract class IdentityAdapter extends BaseIdentityActions {

    protected IdentityAdapter(IdentityApiAdapter apiAdapter, IdentityDBAdapter dbAdapter) {
        super(apiAdapter, dbAdapter);
    }

    public abstract void onIdentitySelected(long id, Identity identity);

    @Override
    public void processIdentity(long id, Identity identity) {
        onIdentitySelected(id, identity);
    }
}
