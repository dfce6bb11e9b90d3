/*
 * Text watcher on the Mosh command field that shows the group's inherited command, through
 * showInheritedMosh with the layout's mergeTitle, when the field is emptied. It hides that command
 * once text appears. Only onTextChanged acts, and a null sequence is ignored.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.Editable;
import android.text.TextWatcher;

class MoshTextWatcher implements TextWatcher {

    final MoshEditorLayout moshLayout;

    MoshTextWatcher(MoshEditorLayout moshEditorLayout) {moshLayout = moshEditorLayout;}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            // Showing the inherited command also needs inheritedMoshTitle to be set. Both branches
            // need commandEditText.
            if (s.length() == 0) {
                //show command from group
                if (moshLayout.commandEditText != null && moshLayout.inheritedMoshTitle != null)
                    moshLayout.showInheritedMosh(moshLayout.mergeTitle);
            } else {
                //hide command from group
                if (moshLayout.commandEditText != null) moshLayout.hideInheritedMosh();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
