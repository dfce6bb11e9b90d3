package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import com.google.gson.annotations.SerializedName;
import com.server.auditor.ssh.client.annotations.Encrypted;
import com.server.auditor.ssh.client.synchronization.api.models.CryptoErrorInterface;

/** A proxy's type and address as they travel to the account, encrypted. */
public class Proxy implements CryptoErrorInterface {

    @SerializedName("id")
    public long id;

    @Encrypted
    @SerializedName("type")
    public String type;

    @Encrypted
    @SerializedName("host")
    public String host;

    @Override
    public int getId() {
        return (int) id;
    }
}
