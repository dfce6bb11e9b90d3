/*
 * Maps a port-forwarding rule to the JSON keys id, type, host, bound_address and label through
 * Gson. Every key but id is marked encrypted, and getId serves CryptoErrorInterface.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A port-forwarding rule's text as it travels to the account, encrypted. */
public class RuleWithoutForeign implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("type")
    public String type;

    @Encrypted
    @SerializedName("host")
    public String host;

    /**
     * Travels under the snake-case key bound_address, not the Java field name.
     */
    @Encrypted
    @SerializedName("bound_address")
    public String boundAddress;

    @Encrypted
    @SerializedName("label")
    public String label;

    @Override
    public int getId() {
        return (int) id;
    }
}
