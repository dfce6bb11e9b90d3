package com.server.auditor.ssh.client.synchronization.api.adapters;

import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.utils.DateTimeUtils;

import java.util.Date;

/**
 * Saves a model locally and marks it for the next sync: new and changed rows get status 1,
 * deleted rows status 2 (they stay in the table until the server has them).
 */
public class ApiAdapterAbstract<T extends SyncableModel> {

    protected final DbAdapterAbstract<T> dbAdapter;

    public ApiAdapterAbstract(DbAdapterAbstract<T> dbAdapter) {
        this.dbAdapter = dbAdapter;
    }

    /** Adds the model and returns its local id. */
    public long postItem(T model) {
        mark(model, SyncableModel.STATUS_CHANGED);
        return dbAdapter.add(model);
    }

    /** Writes the model over its row and returns its local id. */
    public long putItem(T model) {
        mark(model, SyncableModel.STATUS_CHANGED);
        dbAdapter.editByLocalId(model.getIdInDatabase(), model.toContentValuesWithSyncColumns());
        return model.getIdInDatabase();
    }

    public void deleteItem(T model) {
        mark(model, SyncableModel.STATUS_DELETED);
        dbAdapter.editByLocalId(model.getIdInDatabase(), model.toContentValuesWithSyncColumns());
    }

    private void mark(T model, int status) {
        model.setStatus(status);
        model.setUpdatedAtTime(DateTimeUtils.formatSyncDate(new Date()));
    }
}
