package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * The tag table.
 */
public class TagDBAdapter extends DbAdapterAbstract<TagDBModel> {

    public TagDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "tag");
    }

    @Override
    protected TagDBModel createModel(Cursor cursor) {
        return new TagDBModel(cursor);
    }

    /** The tag that is not deleted with the given title, or null. */
    public TagDBModel getDBItemByLabel(String label) {
        return getFirst("label = ? AND status != " + TagDBModel.STATUS_DELETED, label);
    }
}
