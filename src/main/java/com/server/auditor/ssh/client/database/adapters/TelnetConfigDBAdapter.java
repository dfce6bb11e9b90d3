/*
 * Binds the telnet_config table to TelnetRemoteConfigDBModel: the base adapter receives the table
 * name, and createModel turns the cursor's current row into one Telnet config.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.config.TelnetRemoteConfigDBModel;

/**
 * The telnet_config table.
 */
public class TelnetConfigDBAdapter extends DbAdapterAbstract<TelnetRemoteConfigDBModel> {

    public TelnetConfigDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "telnet_config");
    }

    @Override
    protected TelnetRemoteConfigDBModel createModel(Cursor cursor) {
        return new TelnetRemoteConfigDBModel(cursor);
    }
}
