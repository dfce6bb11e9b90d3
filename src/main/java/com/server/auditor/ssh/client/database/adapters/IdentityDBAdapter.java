/*
 * Reads identity rows and converts one into the app's Identity model.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.models.Identity;

/**
 * The identity table.
 */
public class IdentityDBAdapter extends DbAdapterAbstract<IdentityDBModel> {

    public IdentityDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "identity");
    }

    @Override
    protected IdentityDBModel createModel(Cursor cursor) {
        return new IdentityDBModel(cursor);
    }

    /** The identity with the given local id and its key, or null. */
    public Identity getApplicationModel(long id) {
        // The lookup matches _id only, so a row marked deleted is still converted; a missing id
        // gives null rather than an exception.
        IdentityDBModel model = getItemByLocalId(id);
        return model != null ? model.convertToIdentity() : null;
    }
}
