/*
 * KeyPressHandler that, on each key event, optionally vibrates the device for 5 milliseconds and
 * then hands the view and its KeyTag to the owning panel's onKeyPressed; press start and press end
 * do nothing.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

class VibratingKeyHandler extends KeyPressHandler {
    final boolean vibrate;
    final KeyboardPanel owner;

    VibratingKeyHandler(KeyboardPanel owner, long timeout, boolean vibrate) {
        super(timeout);
        this.owner = owner;
        this.vibrate = vibrate;
    }

    @Override
    void onPressStart(String key) {
    }

    @Override
    void onKey(View v, KeyTag keyTag) {
        if (vibrate) {
            try {
                Vibrator v2 = (Vibrator) owner.context.getSystemService(Context.VIBRATOR_SERVICE);
                v2.vibrate(5);
            } catch (SecurityException e) {
                // Vibration is skipped when it is not permitted
            }
        }
        // The key is delivered whether vibration ran, was turned off, or was refused.
        owner.onKeyPressed(v, keyTag);
    }

    @Override
    void onPressEnd(String key) {
    }
}
