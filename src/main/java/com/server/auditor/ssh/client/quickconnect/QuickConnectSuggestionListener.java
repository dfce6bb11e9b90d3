/*
 * Applies a picked or typed suggestion to the quick connect field, or starts a session directly
 * when the suggestion carries a connection.
 */
package com.server.auditor.ssh.client.quickconnect;

import com.server.auditor.ssh.client.suggestions.SuggestionsFragment;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;

class QuickConnectSuggestionListener implements SuggestionsFragment.SuggestionListener {

    final QuickConnectFragment mFragment;

    QuickConnectSuggestionListener(QuickConnectFragment fragment) {
        mFragment = fragment;
    }

    private void setQueryText(CharSequence query) {
        mFragment.quickConnectEditText.setText(query);
        // Moves the cursor to the end of the new text. setText also runs the field's text
        // watchers, so pendingUri is reparsed.
        mFragment.quickConnectEditText.setSelection(mFragment.quickConnectEditText.getText().length());
        mFragment.quickConnectEditText.requestFocus();
    }

    @Override
    public void onSuggestionChosen(SuggestionItem item) {
        if (item.getConnection() == null) {
            setQueryText(item.getQuery());
        } else {
            mFragment.startSession(item.getConnection());
        }
    }

    @Override
    public void onSuggestionTyped(SuggestionItem item) {
        // A typed suggestion only fills the field, even if it carries a connection.
        setQueryText(item.getQuery());
    }
}
