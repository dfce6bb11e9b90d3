/*
 * Makes the editor's activity rebuild its options menu on every text change. The fragment must be
 * attached, because getActivity() is dereferenced directly.
 */
package com.server.auditor.ssh.client.identity.ui;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class InvalidateMenuTextWatcher extends SimpleTextWatcher {
    final IdentityEditFragment fragment;

    InvalidateMenuTextWatcher(IdentityEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.getActivity().invalidateOptionsMenu();
    }
}
