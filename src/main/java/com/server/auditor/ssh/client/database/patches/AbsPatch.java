package com.server.auditor.ssh.client.database.patches;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A change to the schema, applied where the database is made.
 */
public abstract class AbsPatch {

    public abstract void apply(SQLiteDatabase db, Context context);
}
