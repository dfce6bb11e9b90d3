/*
 * Subclasses supply onPressStart, onKey and onPressEnd, and this touch listener calls them in that
 * order for each press of a non-modifier key. The first onKey fires at once. The repeat then
 * reposts itself on the main looper every timeout ms until the finger lifts or the gesture is
 * cancelled.
 */
package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sends a key when it is touched and again every timeout while it is held. Modifier keys are left
 * to their click listener.
 */
abstract class KeyPressHandler implements View.OnTouchListener {

    private final long timeout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable repeat;

    KeyPressHandler(long timeout) {
        this.timeout = timeout;
    }

    abstract void onPressStart(String key);

    abstract void onKey(View v, KeyTag keyTag);

    abstract void onPressEnd(String key);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        KeyTag keyTag = (KeyTag) v.getTag();
        if (KeyDefinitions.KeyType.fromKey(keyTag.text) == KeyDefinitions.KeyType.DifferentStateKey) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                onPressStart(keyTag.text);
                onKey(v, keyTag);
                // A new repeat is made on each down, and up or cancel removes the latest one from
                // the handler.
                repeat = new Runnable() {
                    @Override
                    public void run() {
                        onKey(v, keyTag);
                        handler.postDelayed(this, timeout);
                    }
                };
                handler.postDelayed(repeat, timeout);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                handler.removeCallbacks(repeat);
                onPressEnd(keyTag.text);
                return true;
            // Moves are consumed, so the key stays pressed until up or cancel.
            default:
                return true;
        }
    }
}
