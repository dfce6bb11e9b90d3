package com.server.auditor.ssh.client.utils.analytics;

/** Names the analytics events give to synced entities and crypto operations. */
public final class PlanSourceTracking {

    private PlanSourceTracking() {
    }

    /** The kind of synced row an event is about. */
    public enum EntityType {
        PRIVATE_KEY,
        IDENTITY,
        SNIPPET,
        SSHCONFIG,
        TELNET_CONFIG,
        GROUP,
        HOST,
        PORT_FORWARDING_RULE,
        PORT_KNOCKING_RULE,
        TAG,
        KNOWN_HOST,
        PROXY
    }

    /** What a store purchase failed on. */
    public enum BillingErrorType {
        USER_CANCELED,
        ITEM_ISSUE,
        BILLING_ISSUE,
        CONNECTION_ISSUE,
        ERROR
    }

    /** The crypto operation that failed. */
    public enum CryptoOperationType {
        ENCRYPTION,
        DECRYPTION
    }
}
