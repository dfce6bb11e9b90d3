package com.server.auditor.ssh.client.synchronization;

/**
 * Posted after a logout has cleared the account, so the drawer header shows no account.
 */
public final class ResetHeaderAfterLogoutEvent {
}
