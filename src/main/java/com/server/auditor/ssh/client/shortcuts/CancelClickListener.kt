package com.server.auditor.ssh.client.shortcuts

import android.view.View

/**
 * Closes the editor without storing anything.
 */
class CancelClickListener(private val fragment: CreateShortcutsDialogFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.closeFragment()
    }
}
