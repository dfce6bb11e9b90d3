package com.server.auditor.ssh.client.events.connections;

/** An activity came to the foreground: listeners report the open connections again. */
public class ConnectionsBroadcastEvent {
}
