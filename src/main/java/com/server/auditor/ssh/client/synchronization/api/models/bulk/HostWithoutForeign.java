package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A host's text as it travels to the account: address, alias and OS, encrypted. */
public class HostWithoutForeign implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("address")
    public String address;

    @Encrypted
    @SerializedName("label")
    public String label;

    @Encrypted
    @SerializedName("os_name")
    public String osName;

    @Override
    public int getId() {
        return (int) id;
    }
}
