package com.server.auditor.ssh.client.snippet.run;

import android.view.View;

/** The run panel's done button: closes the run screen. */
class DoneClickListener implements View.OnClickListener {
    private final SnippetExecutionFragment fragment;

    DoneClickListener(SnippetExecutionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SnippetExecutionFragment.onDoneClick(fragment, view);
    }
}
