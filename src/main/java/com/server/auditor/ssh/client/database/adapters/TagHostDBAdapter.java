/*
 * Reads tag_host link rows as TagHostDBModel and adds a query for the live links of one host.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.TagHostDBModel;

import java.util.List;

/**
 * The tag_host table.
 */
public class TagHostDBAdapter extends DbAdapterAbstract<TagHostDBModel> {

    public TagHostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "tag_host");
    }

    @Override
    protected TagHostDBModel createModel(Cursor cursor) {
        return new TagHostDBModel(cursor);
    }

    /** The host's tag links that are not deleted. */
    public List<TagHostDBModel> getItemListByHostId(long hostId) {
        // The host id is passed as a bound argument, so 42 becomes "42". The deleted status is
        // joined into the SQL text as a constant.
        return query("host_id = ? AND status != " + TagHostDBModel.STATUS_DELETED, String.valueOf(hostId));
    }
}
