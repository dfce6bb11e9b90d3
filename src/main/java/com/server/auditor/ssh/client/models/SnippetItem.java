/*
 * Carries a snippet's title, script, row id and run flags from the database or a caller to where
 * it runs. The copy constructor makes an independent object, and the whole item crosses parcels by
 * Java serialization.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

import java.io.Serializable;

/**
 * A snippet to run: its title, script and row id (-1 when it is not saved).
 */
public class SnippetItem implements Parcelable, Serializable {

    public static final Creator<SnippetItem> CREATOR = new Creator<SnippetItem>() {
        @Override
        public SnippetItem createFromParcel(Parcel in) {
            return (SnippetItem) in.readSerializable();
        }

        @Override
        public SnippetItem[] newArray(int size) {
            return new SnippetItem[size];
        }
    };

    private long id;
    private String title;
    private String script;
    /**
     * Set only by the four-argument and copy constructors or by setExecute; the script and
     * database constructors leave it false.
     */
    private boolean execute;
    /**
     * Has no setter: only the database and copy constructors change it from false.
     */
    private boolean closeAfterRun;

    public SnippetItem(String script, long id) {
        // An untitled, unexecuted snippet, e.g. ("ls -la", -1) for a script not yet saved.
        this(null, script, id, false);
    }

    public SnippetItem(String title, String script, long id, boolean execute) {
        this.title = title;
        this.script = script;
        this.id = id;
        this.execute = execute;
    }

    public SnippetItem(SnippetDBModel model) {
        this(model.getTitle(), model.getExpression(), model.getIdInDatabase(), false);
        closeAfterRun = model.getCloseAfterRunDefault();
    }

    public SnippetItem(SnippetItem other) {
        // Copies every field; the title and script strings are shared, which is harmless since
        // strings are immutable.
        this(other.title, other.script, other.id, other.execute);
        closeAfterRun = other.closeAfterRun;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public boolean isExecute() {
        return execute;
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    public boolean isCloseAfterRun() {
        return closeAfterRun;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }
}
