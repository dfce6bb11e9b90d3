package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SyncableModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the rows of one table as models. Rows marked deleted (status 2) stay in the
 * table until the next sync and are left out of the "not deleted" lists.
 */
public abstract class DbAdapterAbstract<T extends SyncableModel> {

    private static final String NOT_DELETED = "status != " + SyncableModel.STATUS_DELETED;

    protected final SQLiteOpenHelper helper;
    protected final String table;

    protected DbAdapterAbstract(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    protected abstract T createModel(Cursor cursor);

    protected SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /** Inserts the model and returns its new local id (also set on the model). */
    public long add(T model) {
        long id = getDatabase().insert(table, null, model.toContentValuesWithSyncColumns());
        model.setIdInDatabase(id);
        return id;
    }

    public int editByLocalId(long id, ContentValues values) {
        return getDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public T getItemByLocalId(long id) {
        return getFirst("_id = ?", String.valueOf(id));
    }

    public T getItemByRemoteId(Long id) {
        return id == null ? null : getFirst("id_on_server = ?", String.valueOf(id));
    }

    /** The rows matching the given where clause (all rows for null). */
    public List<T> getItemList(String where) {
        return query(where, (String[]) null);
    }

    public List<T> getFullItemsList() {
        return query(null, (String[]) null);
    }

    public List<T> getItemListWhichNotDeleted() {
        return query(NOT_DELETED, (String[]) null);
    }

    public List<T> getItemListDeleteFailed() {
        return query("status = " + SyncableModel.STATUS_DELETED, (String[]) null);
    }

    /** The rows that are not deleted in the given group (at the top level for null). */
    public List<T> getItemsListByGroupId(Long groupId) {
        return groupId == null ? query(getGroupColumn() + " IS NULL AND " + NOT_DELETED, (String[]) null)
                : query(getGroupColumn() + " = ? AND " + NOT_DELETED, String.valueOf(groupId));
    }

    protected String getGroupColumn() {
        return "group_id";
    }

    protected String getOrderBy() {
        return "_id";
    }

    /** True when a row that is not deleted has the same own values as the model. */
    public boolean checkOnRepeatInNotDeletedItems(T model) {
        for (T item : getItemListWhichNotDeleted()) {
            if (item.getIdInDatabase() != model.getIdInDatabase()
                    && item.toContentValues().equals(model.toContentValues())) {
                return true;
            }
        }
        return false;
    }

    public void removeItemByLocalId(long id) {
        getDatabase().delete(table, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void removeItemByRemoteId(Long id) {
        getDatabase().delete(table, "id_on_server = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAllItems() {
        getDatabase().delete(table, null, null);
    }

    protected T getFirst(String selection, String... args) {
        List<T> items = query(selection, args);
        return items.isEmpty() ? null : items.get(0);
    }

    protected List<T> query(String selection, String... args) {
        List<T> items = new ArrayList<>();
        Cursor cursor = getDatabase().query(table, null, selection, args, null, null, getOrderBy());
        try {
            while (cursor.moveToNext()) {
                items.add(createModel(cursor));
            }
        } finally {
            cursor.close();
        }
        return items;
    }
}
