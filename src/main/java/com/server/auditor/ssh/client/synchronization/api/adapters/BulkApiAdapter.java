package com.server.auditor.ssh.client.synchronization.api.adapters;

/**
 * Turns rows into the items of a bulk sync request.
 */
public class BulkApiAdapter {

    /** Builds one bulk item (T) from one row (M). */
    public interface BulkItemCreator<T, M> {
        T createItem(M item);
    }
}
