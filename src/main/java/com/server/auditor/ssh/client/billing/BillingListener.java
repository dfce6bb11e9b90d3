package com.server.auditor.ssh.client.billing;

/**
 * Told by a BillingService about purchases and prices; attached through
 * SubscriptionManager.attachBillingCallback.
 */
public interface BillingListener {
}
