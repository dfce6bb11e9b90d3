package com.server.auditor.ssh.client.synchronization;

/**
 * Posted after a login, so the drawer header shows the account.
 */
public final class ResetHeaderEvent {
}
