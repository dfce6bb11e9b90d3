/*
 * Builds an IdentityAdapter from the given API and database adapters. Choosing an identity calls
 * back into SshNavigationDrawerActivity.selectIdentity.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.fragments.identities.IdentityAdapter;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;

class IdentityAdapterListener extends IdentityAdapter {
    final SshNavigationDrawerActivity this$0;

    IdentityAdapterListener(SshNavigationDrawerActivity sshNavigationDrawerActivity, IdentityApiAdapter identityApiAdapter, IdentityDBAdapter identityDBAdapter) {
        super(identityApiAdapter, identityDBAdapter);
        this.this$0 = sshNavigationDrawerActivity;
    }

    @Override
    public void onIdentitySelected(long id, Identity identity) {
        // The id and identity pass through unchanged, with no null check here.
        this.this$0.selectIdentity(id, identity);
    }
}
