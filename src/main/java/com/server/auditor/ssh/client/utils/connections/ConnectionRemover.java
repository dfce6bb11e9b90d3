package com.server.auditor.ssh.client.utils.connections;

/** Removes a saved host, given by its local id. */
public interface ConnectionRemover {
    void remove(int id);
}
