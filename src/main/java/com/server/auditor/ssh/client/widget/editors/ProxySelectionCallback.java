/*
 * Selection listener for ProxyPicker that applies the chosen proxy to the proxy editor layout
 * through applyProxy, keeping only a final reference to that layout.
 */
package com.server.auditor.ssh.client.widget.editors;

import com.server.auditor.ssh.client.models.proxy.Proxy;
import com.server.auditor.ssh.client.ui.proxies.ProxyPicker;

public final class ProxySelectionCallback implements ProxyPicker.SelectionListener {

    private final ProxyEditorLayout layout;

    public ProxySelectionCallback(ProxyEditorLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onProxySelected(Proxy item) {
        layout.applyProxy(item);
    }
}
