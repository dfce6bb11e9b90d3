package com.server.auditor.ssh.client.shortcuts;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Shared by the shortcuts screen and its create dialog within one activity: the dialog sets true
 * once it has stored a shortcut, and the screen reloads its list.
 */
public class CreateShortcutsViewModel extends ViewModel {
    private final MutableLiveData<Boolean> shortcutsCreate = new MutableLiveData<>();

    public MutableLiveData<Boolean> getShortcutsCreate() {
        return shortcutsCreate;
    }
}
