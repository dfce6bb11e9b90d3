package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A knock sequence's title and rules as they travel to the account, encrypted. */
public class PortKnocking implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("label")
    public String label;

    @Encrypted
    @SerializedName("expression")
    public String expression;

    @Override
    public int getId() {
        return (int) id;
    }
}
