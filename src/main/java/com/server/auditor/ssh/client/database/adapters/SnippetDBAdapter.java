/*
 * Loads snippet rows as SnippetDBModel and converts the ones that are not deleted into SnippetItem
 * objects, one item per row.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The snippet table.
 */
public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    public SnippetDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "snippet");
    }

    @Override
    protected SnippetDBModel createModel(Cursor cursor) {
        return new SnippetDBModel(cursor);
    }

    /** Every snippet that is not deleted. */
    public List<SnippetItem> getAllSnippetItems() {
        // Each model is wrapped in the order the base list returns it. With no snippets, the
        // result is an empty, modifiable list.
        List<SnippetItem> items = new ArrayList<>();
        for (SnippetDBModel model : getItemListWhichNotDeleted()) {
            items.add(new SnippetItem(model));
        }
        return items;
    }
}
