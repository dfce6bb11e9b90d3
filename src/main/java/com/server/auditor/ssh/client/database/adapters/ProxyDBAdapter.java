/*
 * Binds the proxy table to ProxyDBModel: the table name goes to the base adapter, and createModel
 * reads the cursor's current row into a proxy.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.ProxyDBModel;

/**
 * The proxy table.
 */
public class ProxyDBAdapter extends DbAdapterAbstract<ProxyDBModel> {

    public ProxyDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "proxy");
    }

    @Override
    protected ProxyDBModel createModel(Cursor cursor) {
        return new ProxyDBModel(cursor);
    }
}
