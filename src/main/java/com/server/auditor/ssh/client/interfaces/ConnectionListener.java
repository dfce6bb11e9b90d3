package com.server.auditor.ssh.client.interfaces;

/** A screen that names itself: its title resource for the toolbar and the pagers' tabs. */
public interface ConnectionListener {
    int getTitleResId();
}
