/*
 * InputFilter that rejects edits starting inside the view's prefix, as long as the field is not
 * empty, by returning the replaced text unchanged. Returning null accepts the edit. Example: with
 * a 4-character prefix, an edit at offset 2 is undone.
 */
package com.server.auditor.ssh.client.widget;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps the view's prefix out of reach of edits.
 */
class TokenInputFilter implements InputFilter {
    final TokenCompleteTextView view;

    TokenInputFilter(TokenCompleteTextView view) {
        this.view = view;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (dstart < view.prefix.length() && dest.length() > 0) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
