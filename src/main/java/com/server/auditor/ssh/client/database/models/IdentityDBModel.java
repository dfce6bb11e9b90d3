/*
 * Maps an identity row to and from the database and turns it into an Identity, fetching the linked
 * SSH key row through the app-wide key adapter. The title is stored in the label column and
 * visibility as an integer flag.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.Identity;

/**
 * A saved identity: user name, password and an optional SSH key. Invisible identities belong to
 * one host or group only and are not listed.
 */
public class IdentityDBModel extends SyncableModel {

    private String title;
    private String username;
    private String password;
    /**
     * Row id of the linked ssh_key row, or null when the identity has no key.
     */
    private Long sshKeyId;
    private boolean visible;

    /**
     * The key link starts null here; setSshKeyId adds it later.
     */
    public IdentityDBModel(String username, String password, String title, boolean visible) {
        this.username = username;
        this.password = password;
        this.title = title;
        this.visible = visible;
    }

    public IdentityDBModel(Cursor cursor) {
        super(cursor);
        title = getString(cursor, "label");
        username = getString(cursor, "username");
        password = getString(cursor, "password");
        sshKeyId = getLong(cursor, "ssh_key_id");
        // Any non-zero value counts as visible: 1 gives true and 0 gives false.
        visible = cursor.getInt(cursor.getColumnIndexOrThrow("is_visible")) != 0;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("label", title);
        values.put("username", username);
        values.put("password", password);
        values.put("ssh_key_id", sshKeyId);
        values.put("is_visible", visible);
        return values;
    }

    /** The identity with its SSH key row read in. */
    public Identity convertToIdentity() {
        // With no key id the lookup is skipped and the Identity gets a null key; otherwise one
        // query reads the key row by its local id. The identity's own row id is taken from
        // idInDatabase.
        SshKeyDBModel sshKey = sshKeyId == null ? null
                : App.getInstance().getSshKeyDBAdapter().getItemByLocalId(sshKeyId);
        return new Identity(title, username, password, sshKey, idInDatabase, visible);
    }

    public String getTitle() {
        return title;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Long getSshKeyId() {
        return sshKeyId;
    }

    public void setSshKeyId(Long sshKeyId) {
        this.sshKeyId = sshKeyId;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
