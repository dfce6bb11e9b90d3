package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.patches.views.ProxyApiViewPatch;

/**
 * The app's database. Every table has its local _id, the row's id on the server, its update time
 * and its sync status; the columns after those are the row's own.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "termius.db";
    private static final int VERSION = 1;

    private static final String[][] TABLES = {
            {"host", "address", "label", "group_id", "ssh_config_id", "telnet_config_id", "os_name",
                    "backspace_type"},
            {"groups", "label", "parent_group_id", "ssh_config_id", "telnet_config_id"},
            {"ssh_config", "port", "color_scheme", "font_size", "charset", "identity_id",
                    "startup_snippet_id", "proxy_id", "use_mosh", "mosh_server_command",
                    "environment_variables", "agent_forwarding"},
            {"telnet_config", "port", "color_scheme", "font_size", "charset", "identity_id"},
            {"identity", "label", "username", "password", "ssh_key_id", "is_visible"},
            {"ssh_key", "label", "passphrase", "private_key", "public_key", "key_type", "created_at"},
            {"tag", "label"},
            {"tag_host", "tag_id", "host_id"},
            {"snippet", "label", "script", "close_after_run"},
            {"snippet_host", "snippet_id", "host_id"},
            {"port_knocking", "label", "expression", "host_id"},
            {"pf_rule", "type", "host_id", "local_port", "host", "remote_port", "bound_address",
                    "label"},
            {"chain_host", "ssh_config_id", "chaining_hosts"},
            {"proxy", "type", "host", "port", "identity_id"},
            {"known_host", "host", "public_key"},
            {"history", "host_id", "address", "label", "username", "port", "type", "created_at",
                    "connection_status", "error_message"},
            {"shortcuts_train", "keys", "sort_order"},
            {"settings", "key", "value"},
    };

    private final Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String[] table : TABLES) {
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table[0])
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_on_server INTEGER,"
                            + " updated_at TEXT, status INTEGER NOT NULL DEFAULT 0");
            for (int i = 1; i < table.length; i++) {
                sql.append(", ").append(table[i]);
            }
            db.execSQL(sql.append(')').toString());
        }
        new ProxyApiViewPatch().apply(db, context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
