/*
 * Maps an SSH key row, holding label, passphrase, both key texts, key type and creation time,
 * between a cursor and content values, and can travel in a Parcel. All fields are fixed at
 * construction and read only through getters.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An SSH key pair with its label and passphrase. Its label is what lists show.
 */
public class SshKeyDBModel extends SyncableModel implements Parcelable {

    public static final Creator<SshKeyDBModel> CREATOR = new Creator<SshKeyDBModel>() {
        @Override
        public SshKeyDBModel createFromParcel(Parcel in) {
            // Reads one serialized object and casts it, so the parcel must hold an SshKeyDBModel
            // written as a Serializable.
            return (SshKeyDBModel) in.readSerializable();
        }

        @Override
        public SshKeyDBModel[] newArray(int size) {
            return new SshKeyDBModel[size];
        }
    };

    private String label;
    private String passphrase;
    private String privateKey;
    private String publicKey;
    /**
     * Key type as text, stored and returned unchanged.
     */
    private String keyType;
    /**
     * Kept as text; this class neither formats nor parses it.
     */
    private String createdAt;

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey) {
        // Leaves key type and creation time null; the six-argument form sets them.
        this(label, passphrase, privateKey, publicKey, null, null);
    }

    public SshKeyDBModel(String label, String passphrase, String privateKey, String publicKey,
                         String keyType, String createdAt) {
        this.label = label;
        this.passphrase = passphrase;
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.keyType = keyType;
        this.createdAt = createdAt;
    }

    public SshKeyDBModel(Cursor cursor) {
        super(cursor);
        label = getString(cursor, "label");
        passphrase = getString(cursor, "passphrase");
        privateKey = getString(cursor, "private_key");
        publicKey = getString(cursor, "public_key");
        keyType = getString(cursor, "key_type");
        // Each column is read by name, matching the names toContentValues writes.
        createdAt = getString(cursor, "created_at");
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("label", label);
        values.put("passphrase", passphrase);
        values.put("private_key", privateKey);
        values.put("public_key", publicKey);
        values.put("key_type", keyType);
        values.put("created_at", createdAt);
        return values;
    }

    public String getLabel() {
        return label;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getKeyType() {
        return keyType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        // Returns the label unchanged, so a null label gives null.
        return label;
    }
}
