/*
 * Gson writes and reads each field under its SerializedName key, so the JSON carries id, label,
 * username and password. getId lets decryption errors point at the identity row.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** An identity's text as it travels to the account: title, username and password, encrypted. */
public class IdentityWithoutForeign implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("label")
    public String label;

    @Encrypted
    @SerializedName("username")
    public String username;

    @Encrypted
    @SerializedName("password")
    public String password;

    @Override
    public int getId() {
        // Narrows the long id with a plain cast, so 7L becomes 7.
        return (int) id;
    }
}
