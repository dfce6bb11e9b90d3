/*
 * Handles a tap in the charset list by passing the tapped name to the picker's selection callback
 * and then popping the picker off the back stack.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.view.View;
import android.widget.AdapterView;

class CharsetItemClickListener implements AdapterView.OnItemClickListener {
    final CharsetPicker fragment;

    CharsetItemClickListener(CharsetPicker charsetPicker) {
        this.fragment = charsetPicker;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String charset = (String) this.fragment.createAdapter().getItem(position);
        // Picking the default reports null rather than its name; with defaultCharset "UTF-8",
        // tapping "UTF-8" sends null.
        this.fragment.selectionCallback.select(charset.equals(this.fragment.defaultCharset) ? null : charset);
        this.fragment.hide(this.fragment.getFragmentManager());
    }
}
