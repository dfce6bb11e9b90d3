package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

/**
 * Icons of keys by state. Every key of this build is drawn as its label text, so there are none.
 */
public final class KeyIconResources {

    private KeyIconResources() {
    }

    public static Integer[] forKey(int themeId, String key, boolean invertMovement) {
        return new Integer[0];
    }
}
