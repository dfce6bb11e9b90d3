package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A snippet's title and script as they travel to the account, encrypted. */
public class Snippet implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("label")
    public String label;

    @Encrypted
    @SerializedName("script")
    public String script;

    @Override
    public int getId() {
        return (int) id;
    }
}
