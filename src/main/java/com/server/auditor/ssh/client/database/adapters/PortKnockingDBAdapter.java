/*
 * Binds the port_knocking table to PortKnockingDBModel: the base adapter gets the table name, and
 * createModel builds one sequence from the row the cursor points at, reading columns by name.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

/**
 * The port_knocking table.
 */
public class PortKnockingDBAdapter extends DbAdapterAbstract<PortKnockingDBModel> {

    public PortKnockingDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "port_knocking");
    }

    @Override
    protected PortKnockingDBModel createModel(Cursor cursor) {
        return new PortKnockingDBModel(cursor);
    }
}
