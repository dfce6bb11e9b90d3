/*
 * A stateless click listener that passes every clicked view to
 * SnippetEditorLayout.openSnippetOnboarding; the private constructor keeps instance the only one.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class SnippetEditorClickListener implements View.OnClickListener {
    public static final SnippetEditorClickListener instance = new SnippetEditorClickListener();

    private SnippetEditorClickListener() {
    }

    @Override
    public final void onClick(View view) {
        SnippetEditorLayout.openSnippetOnboarding(view);
    }
}
