/*
 * Binds the snippet_host link table to SnippetHostDBModel: the base adapter gets the table name,
 * and createModel reads the snippet and host ids from the cursor's current row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;

/**
 * The snippet_host table.
 */
public class SnippetHostDBAdapter extends DbAdapterAbstract<SnippetHostDBModel> {

    public SnippetHostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "snippet_host");
    }

    @Override
    protected SnippetHostDBModel createModel(Cursor cursor) {
        return new SnippetHostDBModel(cursor);
    }
}
