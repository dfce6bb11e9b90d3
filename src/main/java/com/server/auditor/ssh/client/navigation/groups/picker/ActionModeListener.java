package com.server.auditor.ssh.client.navigation.groups.picker;

/** Told when the in-place host picker closes; by default it does nothing. */
public class ActionModeListener {

    public void onPickerHidden() {
    }
}
