/*
 * Maps a snippet row between a cursor and content values and can travel in a Parcel. The title
 * goes in the label column, the expression in script, and the close-after-run default in an
 * integer flag. Fields are set only by the constructors and read through getters.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A saved snippet: a title and the script it types.
 */
public class SnippetDBModel extends SyncableModel implements Parcelable {

    public static final Creator<SnippetDBModel> CREATOR = new Creator<SnippetDBModel>() {
        @Override
        public SnippetDBModel createFromParcel(Parcel in) {
            // Reads one serialized object and casts it, so the parcel must carry a SnippetDBModel
            // written as a Serializable.
            return (SnippetDBModel) in.readSerializable();
        }

        @Override
        public SnippetDBModel[] newArray(int size) {
            return new SnippetDBModel[size];
        }
    };

    private String title;
    private String expression;
    private boolean closeAfterRunDefault;

    public SnippetDBModel(String title, String expression) {
        // Without an explicit choice, the close-after-run default is false.
        this(title, expression, false);
    }

    public SnippetDBModel(String title, String expression, boolean closeAfterRunDefault) {
        this.title = title;
        this.expression = expression;
        this.closeAfterRunDefault = closeAfterRunDefault;
    }

    public SnippetDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "label");
        expression = getString(cursor, "script");
        // Any non-zero value reads as true; ContentValues writes the boolean back as 1 or 0.
        closeAfterRunDefault = cursor.getInt(cursor.getColumnIndexOrThrow("close_after_run")) != 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("label", title);
        values.put("script", expression);
        values.put("close_after_run", closeAfterRunDefault);
        return values;
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
    }

    public boolean getCloseAfterRunDefault() {
        return closeAfterRunDefault;
    }
}
