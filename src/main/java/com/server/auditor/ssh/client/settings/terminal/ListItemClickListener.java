/*
 * Provides the default row tap handler for pickers: it reads the tapped item from the fragment's
 * adapter, passes it to selectionCallback and pops the picker off the back stack.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.view.View;
import android.widget.AdapterView;

class ListItemClickListener implements AdapterView.OnItemClickListener {
    final ItemPickerFragment fragment;

    ListItemClickListener(ItemPickerFragment itemPickerFragment) {
        this.fragment = itemPickerFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The fragment is held as a raw ItemPickerFragment, so the item is passed on as Object
        // without a generic type check.
        Object item = this.fragment.adapter.getItem(position);
        this.fragment.selectionCallback.select(item);
        this.fragment.hide(this.fragment.getFragmentManager());
    }
}
