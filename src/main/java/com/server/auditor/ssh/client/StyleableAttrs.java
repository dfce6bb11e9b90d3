package com.server.auditor.ssh.client;

/** Styleable attribute sets of the app's own views. */
public final class StyleableAttrs {

    /** Index 0: the layout a KeysLayout inflates. */
    public static final int[] KeysLayout = {R.attr.keysLayout};

    private StyleableAttrs() {
    }
}
