package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A group's text as it travels to the account: its name, encrypted. */
public class GroupWithoutForeign implements CryptoErrorInterface {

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
