/*
 * Click handler that finishes the whole activity hosting the TeamCreationFragment, not just the
 * fragment, which closes the entire screen.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.view.View;

final class CloseButtonClickListener implements View.OnClickListener {
    final TeamCreationFragment fragment;

    CloseButtonClickListener(TeamCreationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View it) {
        // When getActivity() returns null, the click does nothing.
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
