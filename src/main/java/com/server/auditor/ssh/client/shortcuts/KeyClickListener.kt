package com.server.auditor.ssh.client.shortcuts

import android.view.View

import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextViewStyler

/**
 * The style the editor's keys are drawn in, the same as its backspace key.
 */
internal const val KEYS_THEME = "Non Terminal Light"

/**
 * Shows the picked keys in the four slots (an empty entry leaves its slot empty) and dims the save
 * button until all four are there.
 */
internal fun CreateShortcutsDialogFragment.showPickedKeys() {
    editKeys.forEachIndexed { index, slot ->
        val key = keys.getOrNull(index)
        if (key.isNullOrEmpty()) {
            slot.text = ""
        } else {
            KeyTextViewStyler.setupKey(KEYS_THEME, slot, key, index, false)
        }
    }
    updateSaveButton()
}

/**
 * A tap on a key of the list puts it in the first empty slot; with the four slots filled it does
 * nothing.
 */
class KeyClickListener(private val fragment: CreateShortcutsDialogFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val key = (view.tag as KeyTag).text
        val emptySlot = fragment.keys.indexOfFirst { it.isEmpty() }
        when {
            emptySlot >= 0 -> fragment.keys[emptySlot] = key
            fragment.keys.size < 4 -> fragment.keys.add(key)
            else -> return
        }
        fragment.showPickedKeys()
    }
}
