package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

/**
 * The ssh_key table.
 */
public class SshKeyDBAdapter extends DbAdapterAbstract<SshKeyDBModel> {

    public SshKeyDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "ssh_key");
    }

    @Override
    protected SshKeyDBModel createModel(Cursor cursor) {
        return new SshKeyDBModel(cursor);
    }

    /** True when a key that is not deleted has the given label. */
    public boolean isSshKeyExists(String label) {
        return getFirst("label = ? AND status != " + SshKeyDBModel.STATUS_DELETED, label) != null;
    }
}
