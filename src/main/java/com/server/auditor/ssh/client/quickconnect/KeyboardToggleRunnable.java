package com.server.auditor.ssh.client.quickconnect;

/**
 * Lets onResume() defer the keyboard toggle through View.post.
 */
public final class KeyboardToggleRunnable implements Runnable {

    private final QuickConnectFragment mFragment;

    public KeyboardToggleRunnable(QuickConnectFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public final void run() {
        mFragment.toggleKeyboard();
    }
}
