package com.server.auditor.ssh.client.synchronization;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;

import java.util.List;

/**
 * Gathers the rows waiting for the sync: those whose status is not 0 (changed or deleted). With
 * full, every row is taken.
 */
public class BulkModelCreator {

    public BulkModel getBulkModel(boolean full, App app, String lastSyncTime) {
        BulkModel model = new BulkModel();
        add(model.groups, app.getGroupDBAdapter(), full);
        add(model.hosts, app.getHostsDBAdapter(), full);
        // known hosts keep no sync status: every one goes with a sync
        model.knownHosts.addAll(app.getKnownHostsDBAdapter().getItemList());
        add(model.mPortKnockingBulks, app.getPortKnockingDBAdapter(), full);
        add(model.mSnippetBulks, app.getSnippetDBAdapter(), full);
        add(model.pfRules, app.getPFRulesDBAdapter(), full);
        add(model.proxies, app.getProxyDBAdapter(), full);
        add(model.sshConfigs, app.getSshConfigDBAdapter(), full);
        add(model.sshIdentities, app.getIdentityDBAdapter(), full);
        add(model.sshKeys, app.getSshKeyDBAdapter(), full);
        add(model.tags, app.getTagDBAdapter(), full);
        add(model.telnetConfigs, app.getTelnetConfigDBAdapter(), full);
        return model;
    }

    private static void add(List<Object> into, DbAdapterAbstract<?> adapter, boolean full) {
        into.addAll(full ? adapter.getFullItemsList() : adapter.getItemList("status != " + SyncableModel.STATUS_SYNCED));
    }
}
