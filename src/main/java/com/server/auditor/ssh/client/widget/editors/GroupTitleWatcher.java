/*
 * Shows or hides the "inherited from group" row under the password field as the text changes: an
 * empty field shows the group title, and any text hides it.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class GroupTitleWatcher implements TextWatcher {

    final IdentityEditorLayout editorLayout;

    GroupTitleWatcher(IdentityEditorLayout editorLayout) {
        this.editorLayout = editorLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Null text is ignored. setIdentity and setMergeIdentity also call this directly with the
        // current text right after registering, so the row matches the field at once.
        if (s != null) {
            // An empty field shows the row only when a group title is known; while groupTitle is
            // still empty nothing is shown.
            if (s.length() == 0) {
                if (editorLayout.passwordEditText != null &&
                        !TextUtils.isEmpty(editorLayout.groupTitle)) {
                    editorLayout.showInheritedTitle(editorLayout.inheritedPasswordLayout,
                            editorLayout.inheritedPasswordTitle, editorLayout.groupTitle);
                }
            } else if (editorLayout.passwordEditText != null) {
                editorLayout.hideLayout(editorLayout.inheritedPasswordLayout);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
