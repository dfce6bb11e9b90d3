package com.server.auditor.ssh.client.navigation.groups.picker;

/** Told when the inline host picker opens and closes; by default it does nothing. */
public class ActionModeListener {

    public void onPickerShown() {
    }

    public void onPickerHidden() {
    }
}
