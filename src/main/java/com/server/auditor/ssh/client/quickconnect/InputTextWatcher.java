/*
 * After each edit, passes the text to the suggestions list, reparses it into the fragment's
 * pending URI, and enables the given view only while parsing succeeds.
 */
package com.server.auditor.ssh.client.quickconnect;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class InputTextWatcher implements TextWatcher {

    final QuickConnectFragment mFragment;
    final View mView;

    InputTextWatcher(QuickConnectFragment fragment, View view) {
        mFragment = fragment;
        mView = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Suggestions are made visible on the first edit only; textEdited stays true afterwards.
        if (!mFragment.textEdited) {
            mFragment.textEdited = true;
            mFragment.suggestions.setVisible(true);
        }

        mFragment.suggestions.setQuery(s.toString());
        mFragment.pendingUri = mFragment.parseConnectionUri(s.toString());
        // The view may be null, and then only the pending URI is updated.
        if (mView != null) {
            mView.setEnabled(mFragment.pendingUri != null);
        }
    }
}
