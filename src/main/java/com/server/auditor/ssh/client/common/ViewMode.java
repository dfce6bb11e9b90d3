package com.server.auditor.ssh.client.common;

/**
 * How a screen lays out its items; its ordinal is what the screens keep in the preferences.
 */
public enum ViewMode {
    LIST_MODE,
    GRID_MODE
}
