package com.server.auditor.ssh.client.shortcuts

import android.view.View

/**
 * Takes the last picked key out of its slot, with the empty slots just before it.
 */
class BackspaceClickListener(private val fragment: CreateShortcutsDialogFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val keys = fragment.keys
        if (keys.isNotEmpty()) {
            keys.removeAt(keys.size - 1)
        }
        while (keys.isNotEmpty() && keys.last().isEmpty()) {
            keys.removeAt(keys.size - 1)
        }
        fragment.showPickedKeys()
    }
}
