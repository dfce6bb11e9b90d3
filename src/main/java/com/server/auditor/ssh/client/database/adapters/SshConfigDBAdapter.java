/*
 * Binds the ssh_config table to SshRemoteConfigDBModel: the table name goes to the base adapter,
 * and createModel builds one config from the row the cursor points at.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

/**
 * The ssh_config table.
 */
public class SshConfigDBAdapter extends DbAdapterAbstract<SshRemoteConfigDBModel> {

    public SshConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "ssh_config");
    }

    @Override
    protected SshRemoteConfigDBModel createModel(Cursor cursor) {
        return new SshRemoteConfigDBModel(cursor);
    }
}
