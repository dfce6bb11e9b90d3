package com.server.auditor.ssh.client.database.patches.views;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.server.auditor.ssh.client.database.patches.AbsPatch;

/**
 * Adds the proxy_app view, which joins each proxy to the server id of its identity.
 */
public class ProxyApiViewPatch extends AbsPatch {

    /**
     * IF NOT EXISTS makes a rerun a no-op, but it also leaves an existing view with an older
     * definition untouched. The view's identity_id column holds identity.id_on_server, not the
     * local identity _id. The LEFT JOIN keeps proxies that have no identity, with identity_id
     * NULL.
     */
    @Override
    public void apply(SQLiteDatabase db, Context context) {
        // Proxy app view creating
        db.execSQL(
                String.format(
                        "CREATE VIEW IF NOT EXISTS %s AS SELECT %s.%s as %s, %s, %s, %s, %s.%s as %s, %s.%s as %s from %s LEFT JOIN %s ON %s.%s = %s.%s ;",

                        "proxy_app",                                          // Proxy view name

                        "proxy",                                            // proxy table name
                        "_id",                                              // _id in proxy table
                        "_id",                                              //_id
                        "type",                                             //type
                        "host",                                             //host
                        "port",                                             //port
                        "proxy",                                            //proxy table name
                        "id_on_server",                                     //id_on_server in proxy table
                        "id_on_server",                                     //id_on_server
                        "identity",                                         //identity table name
                        "id_on_server",                                     //id_on_server in identity table
                        "identity_id",                                      //identity_id
                        "proxy",                                            //proxy table name
                        "identity",                                         //identity table name
                        "proxy",                                            //proxy table name
                        "identity_id",                                      //identity_id in proxy table
                        "identity",                                         //identity table name
                        "_id"                                               //_id in identity table
                )
        );
    }
}
