/*
 * Editor-action listener that delegates to BaseLoginFragment.onEditorAction and returns its
 * boolean unchanged. A true result from the fragment marks the action as consumed, so the text
 * view skips its default handling.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.view.KeyEvent;
import android.widget.TextView;

public final class EditorActionForwarder implements TextView.OnEditorActionListener {

    private final BaseLoginFragment fragment;

    public EditorActionForwarder(BaseLoginFragment baseLoginFragment) {
        this.fragment = baseLoginFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        BaseLoginFragment baseLoginFragment = this.fragment;
        return baseLoginFragment.onEditorAction(textView, i, keyEvent);
    }
}
