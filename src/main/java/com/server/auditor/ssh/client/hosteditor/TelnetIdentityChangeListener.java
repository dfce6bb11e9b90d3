/*
 * Writes each identity picked in the Telnet identity editor directly into the editor's properties.
 * Those properties must be non-null when the callback fires.
 */
package com.server.auditor.ssh.client.hosteditor;

import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.widget.editors.IdentityEditorLayout;

class TelnetIdentityChangeListener implements IdentityEditorLayout.IdentityChangedListener {
    final TelnetPropertiesEditor editor;

    TelnetIdentityChangeListener(TelnetPropertiesEditor editor) {
        super();
        this.editor = editor;
    }

    public void onIdentityChanged(Identity identity) {
        editor.properties.setIdentity(identity);
    }
}
