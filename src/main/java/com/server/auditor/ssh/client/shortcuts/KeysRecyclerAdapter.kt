package com.server.auditor.ssh.client.shortcuts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyDefinitions
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextViewStyler

/**
 * The keys a shortcut can hold (KeyDefinitions.KEYS), one cell each, drawn like the terminal's keys
 * (the pro keys dimmed without pro mode). A tap picks a key, a long press names it and picks it up
 * to drag.
 */
class KeysRecyclerAdapter(
        private val clickListener: View.OnClickListener,
        private val longClickListener: View.OnLongClickListener,
        private val dragListener: View.OnTouchListener
) : RecyclerView.Adapter<KeysRecyclerAdapter.KeyViewHolder>() {

    private var keys: List<String> = emptyList()

    /**
     * Reads the keys again; the next bind draws them for the pro mode of that moment.
     */
    fun updateKeys() {
        keys = KeyDefinitions.KEYS.toList()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.shortcut_key_item, parent, false)
        view.setOnClickListener(clickListener)
        view.setOnLongClickListener(longClickListener)
        view.setOnTouchListener(dragListener)
        return KeyViewHolder(view as TextView)
    }

    override fun onBindViewHolder(holder: KeyViewHolder, position: Int) {
        KeyTextViewStyler.setupKey(KEYS_THEME, holder.key, keys[position], position, false)
    }

    override fun getItemCount(): Int = keys.size

    /**
     * A key cell.
     */
    class KeyViewHolder(val key: TextView) : RecyclerView.ViewHolder(key)
}
