/*
 * Gson maps the tag's id and encrypted label to the JSON keys id and label. getId gives decryption
 * errors the tag's row as an int.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A tag's name as it travels to the account, encrypted. */
public class Tag implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("label")
    public String label;

    @Override
    public int getId() {
        return (int) id;
    }
}
