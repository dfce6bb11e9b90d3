package com.server.auditor.ssh.client.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The local tables of an account's data, grouped as a logout clears them. A group whose data has
 * no table in this database (pending uploads, sync state, teams, shares, app settings, keys other
 * than SSH keys) clears nothing.
 */
public class AccountDataTables {

    /** Deletes the rows of its tables. */
    public static final class TableDao {
        private final DatabaseHelper helper;
        private final String[] tables;

        TableDao(DatabaseHelper helper, String... tables) {
            this.helper = helper;
            this.tables = tables;
        }

        /** Deletes the rows matching where (an SQL condition without values); null deletes all. */
        public void remove(String where) {
            if (tables.length == 0) {
                return;
            }
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (String table : tables) {
                    db.delete(table, where, null);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    private final DatabaseHelper helper;

    public AccountDataTables(DatabaseHelper helper) {
        this.helper = helper;
    }

    public TableDao getPendingDao() {
        return new TableDao(helper);
    }

    public TableDao getSyncDao() {
        return new TableDao(helper);
    }

    public TableDao getHistoryDao() {
        return new TableDao(helper, "history", "full_history");
    }

    public TableDao getShortcutsDao() {
        return new TableDao(helper, "shortcuts_train");
    }

    public TableDao getAppSettingsDao() {
        return new TableDao(helper);
    }

    public TableDao getSnippetsDao() {
        return new TableDao(helper, "snippet", "snippet_host");
    }

    public TableDao getHostsDao() {
        return new TableDao(helper, "host", "ssh_config", "telnet_config", "port_knocking");
    }

    public TableDao getIdentitiesDao() {
        return new TableDao(helper, "identity");
    }

    public TableDao getGroupsDao() {
        return new TableDao(helper, "groups");
    }

    public TableDao getKeysDao() {
        return new TableDao(helper);
    }

    public TableDao getPortForwardsDao() {
        return new TableDao(helper, "pf_rule");
    }

    public TableDao getProxiesDao() {
        return new TableDao(helper, "proxy");
    }

    public TableDao getTeamsDao() {
        return new TableDao(helper);
    }

    public TableDao getSharedDao() {
        return new TableDao(helper);
    }

    public TableDao getTagsDao() {
        return new TableDao(helper, "tag", "tag_host");
    }

    public TableDao getChainsDao() {
        return new TableDao(helper, "chain_host");
    }

    public TableDao getSettingsDao() {
        return new TableDao(helper, "settings");
    }

    public TableDao getSshKeysDao() {
        return new TableDao(helper, "ssh_key");
    }
}
