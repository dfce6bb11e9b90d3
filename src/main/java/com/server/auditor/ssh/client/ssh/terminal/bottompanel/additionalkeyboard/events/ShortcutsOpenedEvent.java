package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.events;

/**
 * Posted when the shortcuts screen opens: the shortcuts may change, so the terminal's keys row reads
 * them again when it shows next.
 */
public class ShortcutsOpenedEvent {
}
