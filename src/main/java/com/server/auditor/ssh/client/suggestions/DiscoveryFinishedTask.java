/*
 * Runnable that calls the listener's onDiscoveryFinished, letting the stop callback defer that
 * work by posting it to a view.
 */
package com.server.auditor.ssh.client.suggestions;

public final class DiscoveryFinishedTask implements Runnable {

    private final HostDiscoveryListener listener;

    public DiscoveryFinishedTask(HostDiscoveryListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onDiscoveryFinished();
    }
}
