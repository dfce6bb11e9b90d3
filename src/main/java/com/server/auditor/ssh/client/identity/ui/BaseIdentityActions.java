/*
 * Shared deletion logic for identities: a single delete looks up the stored model and hands it to
 * a subclass hook, while a batch delete asks the API adapter to delete each stored item and then
 * starts a full sync. Both adapters come from the constructor and are held for the object's
 * lifetime.
 */
package com.server.auditor.ssh.client.identity.ui;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.interfaces.IdentityActions;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.synchronization.api.adapters.IdentityApiAdapter;

public abstract class BaseIdentityActions implements IdentityActions {

    private IdentityApiAdapter apiAdapter;
    private IdentityDBAdapter dbAdapter;

    protected BaseIdentityActions(IdentityApiAdapter apiAdapter, IdentityDBAdapter dbAdapter) {
        this.apiAdapter = apiAdapter;
        this.dbAdapter = dbAdapter;
    }

    @Override
    public void deleteIdentity(long id) {
        // The model is read by local id and passed with that id to the subclass, which decides
        // what removing a single identity means.
        Identity identity = dbAdapter.getApplicationModel(id);
        processIdentity(id, identity);

    }

    public abstract void processIdentity(long id, Identity identity);

    @Override
    public void deleteIdentities(long[] ids) {
        for (long id : ids) {
            // Entries equal to -1 are skipped; every other id is resolved to its stored item and
            // handed to the API adapter for deletion.
            if (id != -1L) {
                apiAdapter.deleteItem(dbAdapter.getItemByLocalId(id));
            }
        }
        // Runs once after the loop, even when ids is empty or every entry is -1, so one full sync
        // covers the whole batch.
        App.getInstance().getSyncServiceHelper().startFullSync();
    }
}
