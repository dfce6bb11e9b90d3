/*
 * Links the proxy toggle to the mosh section. setMoshVisible hides the mosh editor when the proxy
 * is enabled and shows it when the proxy is disabled.
 */
package com.server.auditor.ssh.client.hosteditor;

import com.server.auditor.ssh.client.widget.editors.ProxyEditorLayout;

public final class SshProxyEnabledListener implements ProxyEditorLayout.ProxyEnabledListener {
    private final SshPropertiesEditor editor;

    public SshProxyEnabledListener(SshPropertiesEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onProxyEnabled(boolean enabled) {
        editor.setMoshVisible(enabled);
    }
}
