/*
 * Text watcher on the username field that switches the username inherited from a group on and off
 * as the user edits. Emptying the field shows the group title in the inherited-username views
 * through showInheritedTitle, and typing any text hides that layout. Only onTextChanged does
 * anything, and a null sequence is ignored.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class IdentityTextWatcher implements TextWatcher {

    final IdentityEditorLayout identityLayout;

    IdentityTextWatcher(IdentityEditorLayout identityEditorLayout) {
        identityLayout = identityEditorLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null) {
            // An empty field shows the inherited title only when groupTitle has text. Both
            // branches also need usernameEditText to be set.
            if (s.length() == 0) {
                //show username from group
                if (identityLayout.usernameEditText != null && !TextUtils.isEmpty(identityLayout.groupTitle))
                    identityLayout.showInheritedTitle(identityLayout.inheritedUsernameLayout, identityLayout.inheritedUsernameTitle, identityLayout.groupTitle);
            } else {
                //hide username from group
                if (identityLayout.usernameEditText != null)
                    identityLayout.hideLayout(identityLayout.inheritedUsernameLayout);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
