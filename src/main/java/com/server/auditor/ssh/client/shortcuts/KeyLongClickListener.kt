package com.server.auditor.ssh.client.shortcuts

import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTag

/**
 * A long press on a key of the list names it in a toast above the key and picks the key up: the
 * finger then drags it, and KeyDragListener drops it into the slot it is let go over.
 */
class KeyLongClickListener(private val fragment: CreateShortcutsDialogFragment) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val context = view.context
        fragment.toast?.cancel()
        val toast = Toast(context)
        val name = TextView(context)
        name.text = (view.tag as KeyTag).text
        toast.view = name
        toast.duration = Toast.LENGTH_SHORT
        fragment.positionToast(toast, view, fragment.dialog?.window ?: fragment.requireActivity().window)
        toast.show()
        fragment.toast = toast
        view.isActivated = true
        // The list must not take the drag over as a scroll.
        view.parent.requestDisallowInterceptTouchEvent(true)
        return true
    }
}
