/*
 * SSH editor variant that builds the full SSH form and then hides the environment variables
 * editor. applyConfig still passes the stored variables to that hidden editor, so collecting the
 * properties leaves them in place.
 */
package com.server.auditor.ssh.client.hosteditor;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

public class SshEditorWithoutEnvironment extends SshPropertiesEditor {
    public SshEditorWithoutEnvironment(Context context, FragmentManager fragmentManager, GroupDBModel group, View parentView) {
        super(context, fragmentManager, group, parentView);
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        environmentVariablesEditor.setVisibility(View.GONE);
    }
}
