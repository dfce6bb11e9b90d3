/*
 * Reverts to the default charset by reporting null to the selection callback, the same value a tap
 * on the default row sends, and then pops the picker.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.view.View;

class DefaultCharsetClickListener implements View.OnClickListener {
    final CharsetPicker fragment;

    DefaultCharsetClickListener(CharsetPicker charsetPicker) {
        this.fragment = charsetPicker;
    }

    @Override
    public void onClick(View view) {
        this.fragment.selectionCallback.select(null);
        this.fragment.hide(this.fragment.getFragmentManager());
    }
}
