/*
 * Converts a shortcut row to and from the database, storing the key array as one JSON text column
 * next to its numeric sort order. It can also be built from a ShortcutsTrainItem of the keyboard
 * panel.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.ShortcutsTrainItem;

/**
 * A keyboard shortcut of the extra keys row: its keys (stored as a JSON array) and its sort order.
 */
public class ShortcutsTrainDBModel extends SyncableModel {

    private String[] shortcuts;
    private double order;

    public ShortcutsTrainDBModel(String[] shortcuts, double order) {
        this.shortcuts = shortcuts;
        this.order = order;
    }

    public ShortcutsTrainDBModel(ShortcutsTrainItem item) {
        this(item.getShortcuts(), item.getOrder());
        // Copies the item's id into idInDatabase, so the model refers to the same row as the item.
        idInDatabase = item.getId();
    }

    public ShortcutsTrainDBModel(Cursor cursor) {
        super(cursor);
        // Gson turns text such as ["Ctrl","C"] back into a two-element array; a NULL keys column
        // gives a null array.
        shortcuts = new Gson().fromJson(getString(cursor, "keys"), String[].class);
        order = cursor.getDouble(cursor.getColumnIndexOrThrow("sort_order"));
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The array is written as one JSON string, which the cursor constructor parses back.
        values.put("keys", new Gson().toJson(shortcuts));
        values.put("sort_order", order);
        return values;
    }

    public String[] getShortcuts() {
        return shortcuts;
    }

    public double getOrder() {
        return order;
    }
}
