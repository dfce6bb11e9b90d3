/*
 * Maps a key's label, passphrase, private key and public key to Gson JSON keys, each marked
 * encrypted. Only id is left plain, so getId can report which key row failed to decrypt.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A key's text as it travels to the account: title, passphrase and both keys, encrypted. */
public class SshKey implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("label")
    public String label;

    @Encrypted
    @SerializedName("passphrase")
    public String passphrase;

    @Encrypted
    @SerializedName("private_key")
    public String privateKey;

    @Encrypted
    @SerializedName("public_key")
    public String publicKey;

    @Override
    public int getId() {
        // A plain cast, so an id of 3L reads back as 3.
        return (int) id;
    }
}
