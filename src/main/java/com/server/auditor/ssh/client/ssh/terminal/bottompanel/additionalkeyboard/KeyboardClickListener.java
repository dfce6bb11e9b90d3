/*
 * Forwards each click on a key view to the owning KeyboardPanel's onKeyClick, passing the hold
 * flag that was fixed when the listener was built.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.view.View;

public final class KeyboardClickListener implements View.OnClickListener {
    private final boolean hold;
    private final KeyboardPanel keyboard;

    public KeyboardClickListener(KeyboardPanel keyboard, boolean hold) {
        this.keyboard = keyboard;
        this.hold = hold;
    }

    @Override
    public final void onClick(View v) {
        keyboard.onKeyClick(hold, v);
    }
}
