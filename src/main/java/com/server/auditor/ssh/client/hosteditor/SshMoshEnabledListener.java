/*
 * Links the mosh toggle to the proxy section. Passing true to setProxyLayoutVisible hides the
 * proxy layout, and false shows it again.
 */
package com.server.auditor.ssh.client.hosteditor;

import com.server.auditor.ssh.client.widget.editors.MoshEditorLayout;

public final class SshMoshEnabledListener implements MoshEditorLayout.MoshEnabledListener {
    private final SshPropertiesEditor editor;

    public SshMoshEnabledListener(SshPropertiesEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onMoshEnabledChanged(boolean enabled) {
        this.editor.setProxyLayoutVisible(enabled);
    }
}
