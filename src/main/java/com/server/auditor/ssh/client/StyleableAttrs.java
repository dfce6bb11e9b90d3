package com.server.auditor.ssh.client;

/** Styleable attribute sets of the app's own views. */
public final class StyleableAttrs {

    /** Index 0: the layout a KeysLayout inflates. */
    public static final int[] KeysLayout = {R.attr.keysLayout};

    /** Index 0: the key row is shown; index 1: the identity buttons are shown. */
    public static final int[] IdentityEditorLayout = {R.attr.keyLayoutEnabled, R.attr.identityLayoutEnabled};

    private StyleableAttrs() {
    }
}
