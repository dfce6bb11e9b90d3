/*
 * Maps a ChainHostsDBModel row to a ChainHostBulkLocal, using the row's database id as the local
 * id and parsing the stored chaining-host string into host ids. The single INSTANCE is shared
 * through ChainHostBulkLocal.BULK_CREATOR.
 */
package com.server.auditor.ssh.client.synchronization.api.models.chainhost;

import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;
import com.server.auditor.ssh.client.utils.HostListUtils;

import org.apache.commons.lang3.Validate;

final class ChainHostBulkLocalCreator implements BulkApiAdapter.BulkItemCreator {
    static final ChainHostBulkLocalCreator INSTANCE = new ChainHostBulkLocalCreator();

    private ChainHostBulkLocalCreator() {
    }

    public final Object createItem(Object item) {
        ChainHostsDBModel chainHostDbModel = (ChainHostsDBModel)item;
        // A null item fails here with NullPointerException from Validate before any of its fields
        // are read.
        Validate.notNull(chainHostDbModel);
        return new ChainHostBulkLocal(Long.valueOf(chainHostDbModel.getSshConfigId()), HostListUtils.idStringToIds(chainHostDbModel.getChainigHosts()), Long.valueOf(chainHostDbModel.getIdInDatabase()), chainHostDbModel.getUpdatedAtTime());
    }
}
