/*
 * Defers the title change. The bar and the snippet name are captured now, and the static
 * SnippetExecutionFragment.setupActionBar applies them when this Runnable is run.
 */
package com.server.auditor.ssh.client.snippet.run;

import androidx.appcompat.app.ActionBar;

/** Sets the run screen's title ("Running '<snippet>'") once posted. */
class ActionBarTitleUpdater implements Runnable {
    private final ActionBar actionBar;
    private final String snippetName;

    ActionBarTitleUpdater(ActionBar actionBar, String snippetName) {
        this.actionBar = actionBar;
        this.snippetName = snippetName;
    }

    @Override
    public void run() {
        SnippetExecutionFragment.setupActionBar(actionBar, snippetName);
    }
}
