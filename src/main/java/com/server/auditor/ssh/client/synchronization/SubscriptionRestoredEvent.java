package com.server.auditor.ssh.client.synchronization;

/**
 * Posted when the account server accepted a purchase token.
 */
public final class SubscriptionRestoredEvent {
}
