/*
 * Script-field text watcher: on every text change it asks the fragment's activity to rebuild its
 * options menu.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.utils.SimpleTextWatcher;

class TitleWatcher extends SimpleTextWatcher {
    final SnippetFragment self;

    TitleWatcher(SnippetFragment fragment) {
        super();
        self = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        self.getActivity().invalidateOptionsMenu();
    }
}
