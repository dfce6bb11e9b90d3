package com.server.auditor.ssh.client.snippet.run;

import android.view.View;

/** The terminals page's run button: runs the snippet on the selected sessions. */
class RunClickListener implements View.OnClickListener {
    private final SnippetTargetsFragment fragment;

    RunClickListener(SnippetTargetsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.setupQuickConnect(view);
    }
}
