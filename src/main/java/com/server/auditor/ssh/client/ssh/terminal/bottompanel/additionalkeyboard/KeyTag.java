package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

/** The index and label of a key view, kept as its tag. */
public class KeyTag {

    public final int index;
    public final String text;

    public KeyTag(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
