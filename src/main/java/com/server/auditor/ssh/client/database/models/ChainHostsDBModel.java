/*
 * Holds one chain row: the SSH config it belongs to and the space-separated list of host ids. The
 * row is read from a cursor by column name and written back as content values under the same two
 * columns.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The jump-host chain of one SSH config: the host ids in order, as "1 2 3 " (HostListUtils).
 */
public class ChainHostsDBModel extends SyncableModel {

    private Long sshConfigId;
    /**
     * Kept as the raw string; this model neither parses nor checks the ids it lists.
     */
    private String chainigHosts;

    public ChainHostsDBModel(Long sshConfigId, String chainigHosts) {
        this.sshConfigId = sshConfigId;
        this.chainigHosts = chainigHosts;
    }

    public ChainHostsDBModel(Cursor cursor) {
        // Only the two own columns are read here; the inherited fields come from the base
        // constructor.
        super(cursor);
        sshConfigId = getLong(cursor, "ssh_config_id");
        chainigHosts = getString(cursor, "chaining_hosts");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ssh_config_id", sshConfigId);
        values.put("chaining_hosts", chainigHosts);
        return values;
    }

    public Long getSshConfigId() {
        return sshConfigId;
    }

    public String getChainigHosts() {
        return chainigHosts;
    }

    public void setChainigHosts(String chainigHosts) {
        this.chainigHosts = chainigHosts;
    }
}
