/*
 * Reads the shortcuts_train table into ShortcutsTrainDBModel rows ordered by their sort_order
 * column, and adds one aggregate query for the smallest order value.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;

/**
 * The shortcuts_train table, in sort order.
 */
public class ShortcutsTrainDBAdapter extends DbAdapterAbstract<ShortcutsTrainDBModel> {

    public ShortcutsTrainDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "shortcuts_train");
    }

    @Override
    protected ShortcutsTrainDBModel createModel(Cursor cursor) {
        return new ShortcutsTrainDBModel(cursor);
    }

    /**
     * Column name handed to the base adapter as the ordering, so it must match the sort_order
     * column the model writes.
     */
    @Override
    protected String getOrderBy() {
        return "sort_order";
    }

    /** The lowest sort order, 0 when there are no shortcuts. */
    public double getMinOrder() {
        // The query has no WHERE clause, so every row takes part. An empty table still yields one
        // row holding NULL, which the cursor reads as 0.0. Closing the cursor in finally releases
        // it even if reading throws.
        Cursor cursor = getDatabase().rawQuery("SELECT MIN(sort_order) FROM shortcuts_train", null);
        try {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
