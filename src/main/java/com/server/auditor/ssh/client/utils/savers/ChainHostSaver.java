/*
 * Writes one SSH config's jump-host chain through the chain-host API adapter. The chain is stored
 * as a single string of host ids, and the row is created, updated or deleted depending on whether
 * one exists and whether the list is empty.
 */
package com.server.auditor.ssh.client.utils.savers;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;

import com.server.auditor.ssh.client.utils.HostListUtils;

import java.util.ArrayList;

/**
 * Saves the jump-host chain of an SSH config; an empty chain deletes the saved one.
 */
public class ChainHostSaver {

    public static void save(ChainingHost chainingHost) {
        App app = App.getInstance();
        ChainHostsDBModel old = app.getChainHostsDBAdapter().getItemBySshConfigId(chainingHost.getSshConfigId());
        // A null or empty list counts as no chain; if no row is saved either, there is nothing to
        // do.
        if (chainingHost.getHostList() == null || chainingHost.getHostList().isEmpty()) {
            if (old != null) {
                app.getChainHostsApiAdapter().deleteItem(old);
            }
            return;
        }
        ArrayList<Long> ids = new ArrayList<>();
        // The ids are added in list order before they are encoded.
        for (Host host : chainingHost.getHostList()) {
            ids.add(host.getId());
        }
        String chain = HostListUtils.idsToString(ids);
        if (old == null) {
            app.getChainHostsApiAdapter().postItem(new ChainHostsDBModel(chainingHost.getSshConfigId(), chain));
        } else {
            old.setChainigHosts(chain);
            app.getChainHostsApiAdapter().putItem(old);
        }
    }
}
