/*
 * Creates and opens the app's SQLite database. onCreate turns each TABLES entry into a CREATE
 * TABLE statement that puts the four shared sync columns before the entry's own columns, then
 * applies ProxyApiViewPatch. countUnsyncedRows reads the status column of the synced tables to
 * count the rows still waiting for the sync.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.patches.views.ProxyApiViewPatch;

/**
 * The app's database. Every table has its local _id, the row's id on the server, its update time
 * and its sync status; the columns after those are the row's own.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "termius.db";
    /**
     * Passed to SQLiteOpenHelper, which calls onCreate when the database is new and onUpgrade when
     * the stored version is lower than this one.
     */
    private static final int VERSION = 1;

    /**
     * Each entry is one table: element 0 is its name, and the rest are column definitions copied
     * verbatim into CREATE TABLE, so they must be valid SQLite syntax.
     */
    private static final String[][] TABLES = {
            {"host", "address TEXT", "label TEXT", "group_id INTEGER", "ssh_config_id INTEGER",
                    "telnet_config_id INTEGER", "os_name TEXT", "backspace_type INTEGER"},
            {"groups", "label TEXT", "parent_group_id INTEGER", "ssh_config_id INTEGER",
                    "telnet_config_id INTEGER"},
            {"ssh_config", "port INTEGER", "color_scheme TEXT", "font_size INTEGER", "charset TEXT",
                    "identity_id INTEGER", "startup_snippet_id INTEGER", "proxy_id INTEGER",
                    "use_mosh INTEGER", "mosh_server_command TEXT", "environment_variables TEXT",
                    "agent_forwarding INTEGER"},
            {"telnet_config", "port INTEGER", "color_scheme TEXT", "font_size INTEGER",
                    "charset TEXT", "identity_id INTEGER"},
            {"identity", "label TEXT", "username TEXT", "password TEXT", "ssh_key_id INTEGER",
                    "is_visible INTEGER"},
            {"ssh_key", "label TEXT", "passphrase TEXT", "private_key TEXT", "public_key TEXT",
                    "key_type TEXT", "created_at TEXT"},
            {"tag", "label TEXT"},
            {"tag_host", "tag_id INTEGER", "host_id INTEGER"},
            {"snippet", "label TEXT", "script TEXT", "close_after_run INTEGER"},
            {"snippet_host", "snippet_id INTEGER", "host_id INTEGER"},
            {"port_knocking", "label TEXT", "expression TEXT", "host_id INTEGER"},
            {"pf_rule", "type TEXT", "host_id INTEGER", "local_port INTEGER", "host TEXT",
                    "remote_port INTEGER", "bound_address TEXT", "label TEXT"},
            {"chain_host", "ssh_config_id INTEGER", "chaining_hosts TEXT"},
            {"proxy", "type TEXT", "host TEXT", "port INTEGER", "identity_id INTEGER"},
            {"known_host", "host TEXT", "public_key TEXT"},
            {"history", "host_id INTEGER", "address TEXT", "label TEXT", "username TEXT",
                    "port INTEGER", "type TEXT", "created_at TEXT", "error_message TEXT"},
            {"full_history", "host_id INTEGER", "address TEXT", "label TEXT", "username TEXT",
                    "port INTEGER", "type TEXT", "created_at TEXT", "error_message TEXT"},
            {"shortcuts_train", "keys TEXT", "sort_order REAL"},
            {"settings", "key TEXT", "value TEXT"},
    };

    /**
     * Kept only to hand to ProxyApiViewPatch in onCreate.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            // Example: {"tag", "label TEXT"} becomes CREATE TABLE tag (_id INTEGER PRIMARY KEY
            // AUTOINCREMENT, id_on_server INTEGER, updated_at TEXT, status INTEGER NOT NULL
            // DEFAULT 0, label TEXT).
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table[0])
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER,"
                            + " updated_at TEXT, status INTEGER NOT NULL DEFAULT 0");
            for (int i = 1; i < table.length; i++) {
                sql.append(", ").append(table[i]);
            }
            db.execSQL(sql.append(')').toString());
        }
        // Runs after the loop, when every table in TABLES already exists.
        new ProxyApiViewPatch().apply(db, context);
    }

    /** The account's tables whose rows the sync uploads. */
    public static final String[] SYNCED_TABLES = {"host", "groups", "ssh_config", "telnet_config",
            "identity", "ssh_key", "tag", "tag_host", "snippet", "snippet_host", "port_knocking",
            "pf_rule", "chain_host", "proxy"};

    /** The rows of the synced tables that wait for the sync (changed or deleted). */
    public int countUnsyncedRows() {
        // Rows inserted without a status get 0 from the column default and are not counted; for
        // example, two changed hosts and one deleted tag give 3. Tables outside SYNCED_TABLES,
        // such as known_host and history, are never counted.
        int count = 0;
        for (String table : SYNCED_TABLES) {
            // queryNumEntries returns a long, and each table's count is narrowed to int before it
            // is added.
            count += (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), table, "status != 0");
        }
        return count;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
