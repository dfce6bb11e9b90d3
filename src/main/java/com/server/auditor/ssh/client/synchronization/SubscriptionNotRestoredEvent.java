package com.server.auditor.ssh.client.synchronization;

/**
 * Posted when a purchase could not be restored; message says why.
 */
public final class SubscriptionNotRestoredEvent {
    private final String message;

    public SubscriptionNotRestoredEvent(String message) {
        this.message = message;
    }
}
