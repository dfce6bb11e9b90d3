/*
 * Retry listener that, whenever a retry is triggered, calls the owning fragment's retry method; it
 * keeps no state beyond that fragment reference.
 */
package com.server.auditor.ssh.client.groups;

import com.server.auditor.ssh.client.utils.retry.RetryHandler;

final public class RetryCallback implements RetryHandler.RetryListener {

    private final BaseListFragment owner;

    @Override // com.server.auditor.ssh.client.utils.retry.RetryHandler.RetryListener
    public final void onRetry() {
        this.owner.retry();
    }

    public RetryCallback(BaseListFragment baseListFragment) {
        this.owner = baseListFragment;
    }
}
