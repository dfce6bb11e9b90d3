/*
 * Required-field check for snippet editing: validate accepts a string only when it is neither null
 * nor zero length, so whitespace-only text passes.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.text.TextUtils;

import com.server.auditor.ssh.client.widget.validation.Validator;

class NonEmptyFilter implements Validator<String> {
    final SnippetFragment self;

    NonEmptyFilter(SnippetFragment fragment) {
        self = fragment;
    }

    @Override
    public boolean validate(String value) {
        return !TextUtils.isEmpty(value);
    }
}
