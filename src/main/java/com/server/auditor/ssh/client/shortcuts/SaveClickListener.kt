package com.server.auditor.ssh.client.shortcuts

import android.view.View

/**
 * Stores the four picked keys as a new shortcut and closes the editor; with a slot still empty
 * nothing is stored and the editor stays.
 */
class SaveClickListener(private val fragment: CreateShortcutsDialogFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        if (fragment.createShortcut()) {
            fragment.closeFragment()
        }
    }
}
