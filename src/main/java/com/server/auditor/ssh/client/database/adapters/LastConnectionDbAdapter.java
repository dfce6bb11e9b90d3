package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;

/**
 * A connection history table: "history" holds the entries made here, "full_history" the entries
 * read from the server.
 */
public class LastConnectionDbAdapter extends DbAdapterAbstract<LastConnectionDbModel> {

    public LastConnectionDbAdapter(SQLiteOpenHelper helper, String table) {
        super(helper, table);
    }

    /** How many entries (not deleted) were made for the saved host. */
    public int getUseCount(long hostId) {
        return query("host_id = ? AND status != " + SyncableModel.STATUS_DELETED, String.valueOf(hostId)).size();
    }

    @Override
    protected LastConnectionDbModel createModel(Cursor cursor) {
        return new LastConnectionDbModel(cursor);
    }
}
