package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.KnownHost;

import java.util.ArrayList;
import java.util.List;

/** The known_host table: the host keys the SSH sessions met, one row per host. */
public class KnownHostsDBAdapter {

    private static final String TABLE = "known_host";

    private final SQLiteOpenHelper helper;

    public KnownHostsDBAdapter(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** The known hosts that are not deleted, in the order they were recorded. */
    public List<KnownHost> getItemList() {
        List<KnownHost> hosts = new ArrayList<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"host", "public_key"},
                "status != ?", new String[]{String.valueOf(SyncableModel.STATUS_DELETED)},
                null, null, "_id")) {
            while (cursor.moveToNext()) {
                hosts.add(new KnownHost(cursor.getString(0), cursor.getString(1)));
            }
        }
        return hosts;
    }

    /** Saves the host's key, marked for the sync, unless the host is already there. */
    public synchronized void addIfAbsent(String host, String publicKey) {
        SQLiteDatabase database = helper.getWritableDatabase();
        try (Cursor cursor = database.query(TABLE, new String[]{"_id"}, "host = ? AND status != ?",
                new String[]{host, String.valueOf(SyncableModel.STATUS_DELETED)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("host", host);
        values.put("public_key", publicKey);
        values.put("status", SyncableModel.STATUS_CHANGED);
        database.insert(TABLE, null, values);
    }
}
