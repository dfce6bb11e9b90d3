/*
 * Mirrors one host's knocking run into its PortKnockingHostItem and redraws the progress list.
 * onStart stores the Job and marks the item as knocking, onProgress copies the knocked and total
 * counts, and onFinished or onError clear the knocking flag and record success or failure. Each
 * handler calls super first and then notifies the fragment's adapter; only the two ending handlers
 * also post a refresh through the fragment.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.knocking.ExecutionResult;
import com.server.auditor.ssh.client.knocking.PortKnocker;

class PortKnockingExecutionCallback extends PortKnocker.ExecutionCallback {

    /**
     * Both references are fixed at construction, so one callback serves exactly one host's card.
     */
    final PortKnockingHostsAdapter.PortKnockingHostItem item;
    final PortKnockingProgressFragment fragment;

    PortKnockingExecutionCallback(PortKnockingProgressFragment fragment, PortKnockingHostsAdapter.PortKnockingHostItem hostsItem) {
        this.fragment = fragment;
        this.item = hostsItem;
    }

    @Override
    public void onFinished() {
        super.onFinished();
        item.setKnocking(false);
        item.setSuccess(true);
        fragment.adapter.notifyDataSetChanged();
        fragment.refresh();
    }

    @Override
    public void onProgress(ExecutionResult result, int knockedCount, int totalCount) {
        super.onProgress(result, knockedCount, totalCount);
        item.setKnocking(true);
        item.setKnockedCount(knockedCount);
        item.setTotalCount(totalCount);
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        item.setKnocking(false);
        item.setSuccess(false);
        fragment.adapter.notifyDataSetChanged();
        fragment.refresh();
    }

    @Override
    public void onStart(kotlinx.coroutines.Job job) {
        super.onStart(job);
        item.setKnocking(true);
        item.setJob(job);
        fragment.adapter.notifyDataSetChanged();
    }
}
