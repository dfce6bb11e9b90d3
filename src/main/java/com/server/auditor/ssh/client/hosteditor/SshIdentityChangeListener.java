/*
 * Forwards each identity picked in the SSH identity editor to SshPropertiesEditor.setIdentity.
 * That method writes it straight into the editor's properties, so those properties must already
 * exist.
 */
package com.server.auditor.ssh.client.hosteditor;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

public final class SshIdentityChangeListener implements IdentityEditorLayout.IdentityChangedListener {

    private final SshPropertiesEditor editor;

    public SshIdentityChangeListener(SshPropertiesEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void onIdentityChanged(Identity identity) {
        editor.setIdentity(identity);
    }
}
