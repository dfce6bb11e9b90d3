package com.server.auditor.ssh.client.shortcuts

import android.view.MotionEvent
import android.view.View

import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag

/**
 * Moves a key of the list that a long press picked up (KeyLongClickListener) with the finger. Let go
 * over one of the four slots, the key goes into that slot; the slots before it stay as they are,
 * empty ones too.
 */
class KeyDragListener(private val fragment: CreateShortcutsDialogFragment) : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> if (view.isActivated) {
                view.translationX = event.rawX - downX
                view.translationY = event.rawY - downY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (view.isActivated) {
                view.isActivated = false
                view.translationX = 0f
                view.translationY = 0f
                val slot = fragment.editKeys.indexOfFirst { isUnder(it, event.rawX, event.rawY) }
                if (event.actionMasked == MotionEvent.ACTION_UP && slot >= 0) {
                    while (fragment.keys.size <= slot) {
                        fragment.keys.add("")
                    }
                    fragment.keys[slot] = (view.tag as KeyTag).text
                    fragment.showPickedKeys()
                }
            }
        }
        // The key's own handling (pressed state, tap, long press) goes on as well.
        return false
    }

    private fun isUnder(view: View, x: Float, y: Float): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return x >= location[0] && x < location[0] + view.width && y >= location[1] && y < location[1] + view.height
    }
}
