/*
 * After each edit of the key title, asks the generator screen to recompute the alpha of the
 * generate menu item, which is fixed when the watcher is built.
 */
package com.server.auditor.ssh.client.keymanager;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;

/** Dims the generate icon while the title is empty. */
final class TitleTextWatcher implements TextWatcher {

    private final SshKeyGenActivity activity;
    private final MenuItem item;

    TitleTextWatcher(SshKeyGenActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only afterTextChanged acts, so the icon follows the finished text rather than an edit in
     * progress.
     */
    @Override
    public void afterTextChanged(Editable s) {
        activity.updateSaveIconAlpha(item);
    }
}
