/*
 * Reads jump-host chains from chain_host and turns one into a ChainingHost whose hosts are loaded
 * through the hosts adapter.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.models.ChainingHost;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.utils.HostListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain_host table: one jump-host chain per SSH config.
 */
public class ChainHostsDBAdapter extends DbAdapterAbstract<ChainHostsDBModel> {

    public ChainHostsDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "chain_host");
    }

    @Override
    protected ChainHostsDBModel createModel(Cursor cursor) {
        return new ChainHostsDBModel(cursor);
    }

    public ChainHostsDBModel getItemBySshConfigId(Long sshConfigId) {
        // Rows marked deleted are skipped. If several rows share the config id, the one with the
        // lowest _id is returned, since queries are ordered by _id.
        return getFirst("ssh_config_id = ? AND status != " + ChainHostsDBModel.STATUS_DELETED,
                String.valueOf(sshConfigId));
    }

    /** The chain of the given SSH config with its hosts read in, or null when it has none. */
    public ChainingHost getChainHostAppModelByConfigId(Long sshConfigId) {
        ChainHostsDBModel model = getItemBySshConfigId(sshConfigId);
        if (model == null) {
            return null;
        }
        List<Host> hosts = new ArrayList<>();
        // Hosts keep the order of the ids in the stored string; an id with no host row is dropped,
        // so the chain can be shorter than the stored list.
        for (Long id : HostListUtils.idStringToIds(model.getChainigHosts())) {
            Host host = App.getInstance().getHostsDBAdapter().getApplicationModel(id);
            if (host != null) {
                hosts.add(host);
            }
        }
        return new ChainingHost(sshConfigId, hosts);
    }
}
