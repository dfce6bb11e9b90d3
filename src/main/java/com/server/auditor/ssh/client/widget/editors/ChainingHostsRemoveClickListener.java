/*
 * Stateless click listener, reached only through INSTANCE because its constructor is private, that
 * passes the clicked view to the static ChainingHostsEditorLayout.openOnboarding.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class ChainingHostsRemoveClickListener implements android.view.View.OnClickListener {

    public static final ChainingHostsRemoveClickListener INSTANCE = new ChainingHostsRemoveClickListener();

    private ChainingHostsRemoveClickListener() {
    }

    @Override
    public final void onClick(View view) {
        ChainingHostsEditorLayout.openOnboarding(view);
    }
}
