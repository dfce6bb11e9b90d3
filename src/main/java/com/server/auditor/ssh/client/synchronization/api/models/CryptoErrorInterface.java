package com.server.auditor.ssh.client.synchronization.api.models;

/**
 * A synced item that names its row when its encrypted fields fail to decrypt.
 */
public interface CryptoErrorInterface {

    int getId();
}
