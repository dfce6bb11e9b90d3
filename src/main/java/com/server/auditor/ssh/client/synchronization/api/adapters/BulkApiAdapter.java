package com.server.auditor.ssh.client.synchronization.api.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.server.auditor.ssh.client.crypto.EncryptedFieldProcessor;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.GroupWithoutForeign;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.History;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.HostWithoutForeign;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.IdentityWithoutForeign;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.PortKnocking;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.Proxy;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.RuleWithoutForeign;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.Snippet;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.SshConfigWithoutForeign;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.SshKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.Tag;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.TelnetConfigWithoutForeign;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkLocal;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostBulkRemote;
import com.server.auditor.ssh.client.synchronization.api.models.chainhost.ChainHostFullData;
import com.server.auditor.ssh.client.utils.HostListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns rows into the items of a bulk sync request, and the server's reply back into rows.
 * <p>
 * A request carries, per set ("host_set", ...), the rows marked changed: a row the server knows
 * goes with its "id", a new one with its "local_id"; a reference to a row is that row's server id,
 * or "&lt;set&gt;/&lt;local id&gt;" while it has none (the server resolves it within the same
 * request); the text fields travel encrypted with the account's keys (the models of
 * api.models.bulk, EncryptedFieldProcessor). Rows marked deleted go as their server ids under
 * "delete"; a row deleted before it was ever synced is dropped here and not sent.
 * <p>
 * The reply gives the server ids of the new items ("created": local_id and id), and what changed
 * on the account since the last sync ("changed", "deleted"), which is written into the tables
 * (history into the server's copy, "full_history"). An item whose fields fail to decrypt is
 * left out (and reported by EncryptedFieldProcessor).
 */
public class BulkApiAdapter {

    /** Builds one bulk item (T) from one row (M). */
    public interface BulkItemCreator<T, M> {
        T createItem(M item);
    }

    /** A synced table: its set, the model of its encrypted text, and its reference columns. */
    private static final class SyncedTable {
        final String table;
        final String set;
        final Class<?> content;
        final String[] references;

        SyncedTable(String table, String set, Class<?> content, String... references) {
            this.table = table;
            this.set = set;
            this.content = content;
            this.references = references;
        }
    }

    /** In the order rows can be written in: a table after those it refers to. */
    private static final SyncedTable[] TABLES = {
            new SyncedTable("ssh_key", "sshkey_set", SshKey.class),
            new SyncedTable("identity", "identity_set", IdentityWithoutForeign.class, "ssh_key_id", "ssh_key"),
            new SyncedTable("proxy", "proxy_set", Proxy.class, "identity_id", "identity"),
            new SyncedTable("snippet", "snippet_set", Snippet.class),
            new SyncedTable("ssh_config", "sshconfig_set", SshConfigWithoutForeign.class, "identity_id", "identity",
                    "startup_snippet_id", "snippet", "proxy_id", "proxy"),
            new SyncedTable("telnet_config", "telnetconfig_set", TelnetConfigWithoutForeign.class, "identity_id", "identity"),
            new SyncedTable("groups", "group_set", GroupWithoutForeign.class, "parent_group_id", "groups",
                    "ssh_config_id", "ssh_config", "telnet_config_id", "telnet_config"),
            new SyncedTable("host", "host_set", HostWithoutForeign.class, "group_id", "groups",
                    "ssh_config_id", "ssh_config", "telnet_config_id", "telnet_config"),
            new SyncedTable("tag", "tag_set", Tag.class),
            new SyncedTable("tag_host", "taghost_set", null, "tag_id", "tag", "host_id", "host"),
            new SyncedTable("snippet_host", "snippethost_set", null, "snippet_id", "snippet", "host_id", "host"),
            new SyncedTable("port_knocking", "portknocking_set", PortKnocking.class, "host_id", "host"),
            new SyncedTable("pf_rule", "pfrule_set", RuleWithoutForeign.class, "host_id", "host"),
            new SyncedTable("chain_host", "chainhost_set", null),
            new SyncedTable("history", "history_set", History.class, "host_id", "host"),
    };

    private static final String[] SYNC_COLUMNS = {"_id", "id_on_server", "updated_at", "status"};

    private final SQLiteDatabase db;
    private final EncryptedFieldProcessor processor;
    private final Gson gson = new Gson();
    private final Gson exposedOnly = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();

    public BulkApiAdapter(SQLiteDatabase db, EncryptedFieldProcessor processor) {
        this.db = db;
        this.processor = processor;
    }

    private static SyncedTable tableOf(String table) {
        for (SyncedTable synced : TABLES) {
            if (synced.table.equals(table)) {
                return synced;
            }
        }
        throw new IllegalArgumentException(table);
    }

    /**
     * The request for the rows waiting for the sync; the server answers with what changed on the
     * account since lastSynced (everything for null).
     */
    public JsonObject createRequest(String lastSynced) {
        JsonObject upload = new JsonObject();
        JsonObject delete = new JsonObject();
        for (SyncedTable synced : TABLES) {
            // Deleted before it was ever synced: nothing to tell the server.
            db.delete(synced.table, "status = 2 AND id_on_server IS NULL", null);
            JsonArray items = new JsonArray();
            JsonArray deleted = new JsonArray();
            Cursor cursor = db.query(synced.table, null, "status != 0", null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("status")) == 2) {
                        deleted.add(cursor.getLong(cursor.getColumnIndexOrThrow("id_on_server")));
                    } else {
                        JsonObject item = "chain_host".equals(synced.table) ? chainItem(cursor) : item(synced, cursor);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
            upload.add(synced.set, items);
            delete.add(synced.set, deleted);
        }
        JsonObject request = new JsonObject();
        request.addProperty("last_synced", lastSynced);
        request.add("upload", upload);
        request.add("delete", delete);
        return request;
    }

    /** The row's own columns, its references as server ids or set references, its text encrypted. */
    private JsonObject item(SyncedTable synced, Cursor cursor) {
        JsonObject item = new JsonObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            if (!isSyncColumn(column)) {
                item.add(column, value(cursor, i));
            }
        }
        for (int i = 0; i < synced.references.length; i += 2) {
            JsonElement local = item.get(synced.references[i]);
            item.add(synced.references[i], local.isJsonNull() ? JsonNull.INSTANCE
                    : reference(tableOf(synced.references[i + 1]), local.getAsLong()));
        }
        addIds(item, cursor);
        if (synced.content != null) {
            Object text = processor.encryptFields(gson.fromJson(item, synced.content), synced.content);
            if (text == null) {
                return null;
            }
            for (Map.Entry<String, JsonElement> field : gson.toJsonTree(text).getAsJsonObject().entrySet()) {
                if (!"id".equals(field.getKey())) {
                    item.add(field.getKey(), field.getValue());
                }
            }
        }
        return item;
    }

    /**
     * The synced rows with text (those the server has), each an item of its "set", encrypted with
     * this adapter's keys: a password change sends them re-encrypted with the new password's keys.
     */
    public List<Object> reencryptSyncedRows() {
        List<Object> objects = new ArrayList<>();
        for (SyncedTable synced : TABLES) {
            if (synced.content == null) {
                continue;
            }
            Cursor cursor = db.query(synced.table, null, "id_on_server IS NOT NULL AND status != 2", null, null, null, "_id");
            try {
                while (cursor.moveToNext()) {
                    JsonObject item = item(synced, cursor);
                    if (item != null) {
                        item.addProperty("set", synced.set);
                        objects.add(item);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return objects;
    }

    /** A chain row as the chain host bulk models give it: its config and hosts as server ids or set references. */
    private JsonObject chainItem(Cursor cursor) {
        ChainHostsDBModel row = new ChainHostsDBModel(cursor);
        ArrayList<Long> hosts = new ArrayList<>();
        for (Long host : HostListUtils.idStringToIds(row.getChainigHosts())) {
            hosts.add(serverIdOr(tableOf("host"), host));
        }
        ChainHostsDBModel sent = new ChainHostsDBModel(serverIdOr(tableOf("ssh_config"), row.getSshConfigId()),
                HostListUtils.idsToString(hosts));
        sent.setIdInDatabase(row.getIdInDatabase());
        sent.setIdOnServer(row.getIdOnServer());
        sent.setUpdatedAtTime(row.getUpdatedAtTime());
        Object item = row.getIdOnServer() == null ? ChainHostBulkLocal.BULK_CREATOR.createItem(sent)
                : ChainHostBulkRemote.BULK_CREATOR.createItem(sent);
        return exposedOnly.toJsonTree(item).getAsJsonObject();
    }

    private static void addIds(JsonObject item, Cursor cursor) {
        int remote = cursor.getColumnIndexOrThrow("id_on_server");
        if (cursor.isNull(remote)) {
            item.addProperty("local_id", cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        } else {
            item.addProperty("id", cursor.getLong(remote));
        }
        item.addProperty("updated_at", cursor.getString(cursor.getColumnIndexOrThrow("updated_at")));
    }

    /** The referenced row's server id, or "set/local id" while it has none. */
    private JsonElement reference(SyncedTable target, long localId) {
        Long remote = serverId(target, localId);
        return remote != null ? new JsonPrimitive(remote) : new JsonPrimitive(target.set + "/" + localId);
    }

    /** The server id of the row, or its local id while it has none (ChainHostBulk makes that a set reference). */
    private Long serverIdOr(SyncedTable target, Long localId) {
        Long remote = localId == null ? null : serverId(target, localId);
        return remote != null ? remote : localId;
    }

    private Long serverId(SyncedTable target, long localId) {
        Cursor cursor = db.query(target.table, new String[]{"id_on_server"}, "_id = ?",
                new String[]{String.valueOf(localId)}, null, null, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static boolean isSyncColumn(String column) {
        for (String sync : SYNC_COLUMNS) {
            if (sync.equals(column)) {
                return true;
            }
        }
        return false;
    }

    private static JsonElement value(Cursor cursor, int i) {
        switch (cursor.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER:
                return new JsonPrimitive(cursor.getLong(i));
            case Cursor.FIELD_TYPE_FLOAT:
                return new JsonPrimitive(cursor.getDouble(i));
            case Cursor.FIELD_TYPE_NULL:
                return JsonNull.INSTANCE;
            default:
                return new JsonPrimitive(cursor.getString(i));
        }
    }

    /**
     * Writes the reply: the server ids of the created items and status 0 for what was sent, then
     * the account's changes and deletions since the last sync (without withKeysAndPasswords, the
     * keys and identities stay as they are), in one transaction.
     */
    public void applyResponse(JsonObject request, JsonObject response, boolean withKeysAndPasswords) {
        db.beginTransaction();
        try {
            JsonObject created = response.getAsJsonObject("created");
            for (SyncedTable synced : TABLES) {
                for (JsonElement pair : created.getAsJsonArray(synced.set)) {
                    JsonObject ids = pair.getAsJsonObject();
                    ContentValues values = new ContentValues();
                    values.put("id_on_server", ids.get("id").getAsLong());
                    values.put("status", 0);
                    db.update(synced.table, values, "_id = ?", new String[]{ids.get("local_id").getAsString()});
                }
                for (JsonElement item : request.getAsJsonObject("upload").getAsJsonArray(synced.set)) {
                    if (item.getAsJsonObject().has("id")) {
                        db.execSQL("UPDATE " + synced.table + " SET status = 0 WHERE id_on_server = ?",
                                new Object[]{item.getAsJsonObject().get("id").getAsLong()});
                    }
                }
                for (JsonElement id : request.getAsJsonObject("delete").getAsJsonArray(synced.set)) {
                    db.delete(synced.table, "id_on_server = ?", new String[]{id.getAsString()});
                }
            }
            List<String[]> unresolved = new ArrayList<>();
            JsonObject changed = response.getAsJsonObject("changed");
            JsonObject deleted = response.getAsJsonObject("deleted");
            for (SyncedTable synced : TABLES) {
                String table = "history".equals(synced.table) ? "full_history" : synced.table;
                if (!withKeysAndPasswords && ("ssh_key".equals(table) || "identity".equals(table))) {
                    continue;
                }
                for (JsonElement item : changed.getAsJsonArray(synced.set)) {
                    write(synced, table, item.getAsJsonObject(), unresolved);
                }
                for (JsonElement id : deleted.getAsJsonArray(synced.set)) {
                    db.delete(table, "id_on_server = ?", new String[]{id.getAsString()});
                }
            }
            // References to rows written later in the same reply (a parent group after its child).
            for (String[] reference : unresolved) {
                Long local = localId(reference[2], Long.parseLong(reference[3]));
                db.execSQL("UPDATE " + reference[0] + " SET " + reference[1] + " = ? WHERE _id = ?",
                        new Object[]{local, Long.parseLong(reference[4])});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes one item of the account over its row (found by server id), or as a new row. */
    private void write(SyncedTable synced, String table, JsonObject item, List<String[]> unresolved) {
        long remoteId = item.get("id").getAsLong();
        if ("chain_host".equals(synced.table)) {
            item = chainRow(exposedOnly.fromJson(item, ChainHostFullData.class));
        } else if (synced.content != null) {
            Object text = processor.decryptFields(gson.fromJson(item, synced.content), synced.content);
            if (text == null) {
                return;
            }
            for (Map.Entry<String, JsonElement> field : gson.toJsonTree(text).getAsJsonObject().entrySet()) {
                if (!"id".equals(field.getKey())) {
                    item.add(field.getKey(), field.getValue());
                }
            }
        }
        List<String[]> pending = new ArrayList<>();
        ContentValues values = new ContentValues();
        for (String column : columns(table)) {
            if (isSyncColumn(column) || !item.has(column)) {
                continue;
            }
            int reference = referenceIndex(synced, column);
            JsonElement value = item.get(column);
            if (reference >= 0 && !value.isJsonNull()) {
                String target = synced.references[reference + 1];
                Long local = localId(target, value.getAsLong());
                values.put(column, local);
                if (local == null) {
                    pending.add(new String[]{table, column, target, value.getAsString(), null});
                }
            } else {
                put(values, column, value);
            }
        }
        values.put("id_on_server", remoteId);
        values.put("updated_at", item.has("updated_at") && !item.get("updated_at").isJsonNull()
                ? item.get("updated_at").getAsString() : null);
        values.put("status", 0);
        Long existing = localId(table, remoteId);
        long rowId;
        if (existing != null) {
            db.update(table, values, "_id = ?", new String[]{String.valueOf(existing)});
            rowId = existing;
        } else {
            rowId = db.insert(table, null, values);
        }
        for (String[] reference : pending) {
            reference[4] = String.valueOf(rowId);
            unresolved.add(reference);
        }
    }

    /** A chain from the server as a chain row: its config and hosts by their local ids. */
    private JsonObject chainRow(ChainHostFullData chain) {
        ArrayList<Long> hosts = new ArrayList<>();
        for (Long host : chain.getHostIds()) {
            Long local = localId("host", host);
            if (local != null) {
                hosts.add(local);
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", chain.getId());
        row.addProperty("updated_at", chain.getUpdatedAt());
        row.addProperty("ssh_config_id", localId("ssh_config", chain.getSshConfigId()));
        row.addProperty("chaining_hosts", HostListUtils.idsToString(hosts));
        return row;
    }

    private static int referenceIndex(SyncedTable synced, String column) {
        for (int i = 0; i < synced.references.length; i += 2) {
            if (synced.references[i].equals(column)) {
                return i;
            }
        }
        return -1;
    }

    private Long localId(String table, Long remoteId) {
        if (remoteId == null) {
            return null;
        }
        Cursor cursor = db.query(table, new String[]{"_id"}, "id_on_server = ?",
                new String[]{String.valueOf(remoteId)}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    private String[] columns(String table) {
        Cursor cursor = db.query(table, null, "0", null, null, null, null);
        try {
            return cursor.getColumnNames();
        } finally {
            cursor.close();
        }
    }

    private static void put(ContentValues values, String column, JsonElement value) {
        if (value.isJsonNull()) {
            values.putNull(column);
        } else if (value.getAsJsonPrimitive().isBoolean()) {
            values.put(column, value.getAsBoolean() ? 1 : 0);
        } else if (value.getAsJsonPrimitive().isNumber()) {
            values.put(column, value.getAsNumber().longValue());
        } else {
            values.put(column, value.getAsString());
        }
    }
}
