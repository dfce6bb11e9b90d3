/*
 * Gson maps each field to the JSON key named in its SerializedName. getId lets
 * CryptoErrorInterface callers name the history row whose decryption failed.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A history entry's text as it travels to the account, encrypted. */
public class History implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("address")
    public String address;

    @Encrypted
    @SerializedName("label")
    public String label;

    @Encrypted
    @SerializedName("username")
    public String username;

    @Override
    public int getId() {
        // A plain cast, so an id of 42L comes back as 42.
        return (int) id;
    }
}
