package com.server.auditor.ssh.client.snippet.run;

import android.view.View;

/** The run panel's cancel button: asks whether to stop the run. */
class CancelClickListener implements View.OnClickListener {
    private final SnippetExecutionFragment fragment;

    CancelClickListener(SnippetExecutionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SnippetExecutionFragment.onCancelClick(fragment, view);
    }
}
