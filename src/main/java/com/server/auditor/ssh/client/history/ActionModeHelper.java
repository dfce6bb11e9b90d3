/*
 * Tracks a support action mode and whether it is active. start asks the activity to begin the
 * mode; onCreateActionMode marks it active and posts FlagHolder(false); dismiss posts
 * FlagHolder(true) and clears the flag. Callers must therefore route the mode's create and destroy
 * callbacks through here.
 */
package com.server.auditor.ssh.client.history;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.utils.EventBus;

public class ActionModeHelper {
    private ActionMode actionMode;
    private boolean active = false;

    public void finish() {
        // finish acts only after onCreateActionMode has run and before dismiss; the stored mode
        // may also be null if the activity did not start one.
        if (this.active) {
            ActionMode mode = this.actionMode;
            if (mode != null) {
                mode.finish();
            }
        }
    }

    public void start(AppCompatActivity appCompatActivity, ActionMode.Callback callback) {
        this.actionMode = appCompatActivity.startSupportActionMode(callback);
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu, int menuId) {
        this.active = true;
        // A menu id of zero means no menu is inflated.
        if (menuId != 0) {
            mode.getMenuInflater().inflate(menuId, menu);
        }
        EventBus.getInstance().post(new FlagHolder(false));
        return true;
    }

    public ActionMode getActionMode() {
        return this.actionMode;
    }

    public boolean isActive() {
        return this.active;
    }

    public void dismiss() {
        EventBus.getInstance().post(new FlagHolder(true));
        this.active = false;
    }
}
