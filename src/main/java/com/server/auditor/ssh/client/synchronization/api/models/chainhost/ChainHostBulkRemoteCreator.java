/*
 * Maps a ChainHostsDBModel row to a ChainHostBulkRemote, using the row's server id and parsing the
 * stored chaining-host string into the host id list. The single INSTANCE is shared through
 * ChainHostBulkRemote.BULK_CREATOR, and it keeps no state between calls.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.utils.HostListUtils;

import org.apache.commons.lang3.Validate;

final class ChainHostBulkRemoteCreator implements BulkApiAdapter.BulkItemCreator {
    static final ChainHostBulkRemoteCreator INSTANCE = new ChainHostBulkRemoteCreator();

    private ChainHostBulkRemoteCreator() {
    }

    public final Object createItem(Object item) {
        ChainHostsDBModel chainHostDbModel = (ChainHostsDBModel)item;
        // A null item fails here with NullPointerException from Validate before any of its fields
        // are read.
        Validate.notNull(chainHostDbModel);
        return new ChainHostBulkRemote(Long.valueOf(chainHostDbModel.getSshConfigId()), HostListUtils.idStringToIds(chainHostDbModel.getChainigHosts()), Long.valueOf(chainHostDbModel.getIdOnServer()), chainHostDbModel.getUpdatedAtTime());
    }
}
