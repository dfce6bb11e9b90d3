package com.server.auditor.ssh.client.interfaces;

/** Removes saved identities by their local ids. */
public interface IdentityActions {
    void deleteIdentity(long id);

    void deleteIdentities(long[] ids);
}
