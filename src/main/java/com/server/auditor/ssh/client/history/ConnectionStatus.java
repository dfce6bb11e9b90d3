/*
 * The states a connection attempt can be in: unknown, connecting, success, canceled or failed.
 */
package com.server.auditor.ssh.client.history;

public enum  ConnectionStatus {
    unknown,
    connecting,
    success,
    canceled,
    failed
}
