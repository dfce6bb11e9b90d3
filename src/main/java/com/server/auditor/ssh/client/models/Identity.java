package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SshKeyDBModel;

import java.io.Serializable;

/**
 * Login credentials: user name, password and SSH key. An id of -1 means not saved yet.
 */
public class Identity implements Parcelable, Serializable {

    public static final Creator<Identity> CREATOR = new Creator<Identity>() {
        @Override
        public Identity createFromParcel(Parcel in) {
            return (Identity) in.readSerializable();
        }

        @Override
        public Identity[] newArray(int size) {
            return new Identity[size];
        }
    };

    private long id = -1;
    private String title;
    private String username;
    private String password;
    private SshKeyDBModel sshKey;
    private boolean visible;
    private String groupTitle;

    public Identity() {
    }

    public Identity(String username, String password, SshKeyDBModel sshKey, boolean visible) {
        this.username = username;
        this.password = password;
        this.sshKey = sshKey;
        this.visible = visible;
    }

    public Identity(String title, String username, String password, SshKeyDBModel sshKey, long id,
                    boolean visible) {
        this(username, password, sshKey, visible);
        this.title = title;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public SshKeyDBModel getSshKey() {
        return sshKey;
    }

    public void setSshKey(SshKeyDBModel sshKey) {
        this.sshKey = sshKey;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The title of the group this identity is inherited from, for display. */
    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    /** What the identity signs in with: "Key" when a key is attached, else "Password". */
    public String getType() {
        return sshKey != null ? "Key" : "Password";
    }

    /** The title, or the username for an identity without one (as the pickers list it). */
    @Override
    public String toString() {
        return title != null && !title.isEmpty() ? title : String.valueOf(username);
    }
}
