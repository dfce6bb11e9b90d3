/*
 * Stateless click listener, reached through INSTANCE, that passes the clicked view to the static
 * ProxyEditorLayout.openProxyOnboarding.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.view.View;

public final class ProxyClickListener implements android.view.View.OnClickListener {

    public static final ProxyClickListener INSTANCE = new ProxyClickListener();

    private ProxyClickListener() {
    }

    @Override
    public final void onClick(View view) {
        ProxyEditorLayout.openProxyOnboarding(view);
    }
}
