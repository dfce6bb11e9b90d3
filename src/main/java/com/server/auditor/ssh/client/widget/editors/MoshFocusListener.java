/*
 * Focus listener that copies the watched view's focus into the Mosh layout's shared mergeFlag:
 * true while the view has focus, false once it loses it.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

class MoshFocusListener implements View.OnFocusChangeListener {

    final MoshEditorLayout moshLayout;

    MoshFocusListener(MoshEditorLayout moshEditorLayout) {moshLayout = moshEditorLayout;}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            moshLayout.mergeFlag = true;
        } else {
            moshLayout.mergeFlag = false;
        }
    }
}
