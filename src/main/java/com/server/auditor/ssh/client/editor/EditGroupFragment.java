package com.server.auditor.ssh.client.editor;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/**
 * The group editor the app opens: a new group under the given parent, or a saved group.
 */
public class EditGroupFragment extends GroupEditorFragment {

    /** An empty editor for a new group under the group with the given local id (null: top level). */
    public static Fragment newGroup(Long parentGroupId) {
        Fragment fragment = new EditGroupFragment();
        Bundle args = new Bundle();
        args.putLong("edit_group_model_id", -1);
        if (parentGroupId != null) {
            args.putLong("group_id", parentGroupId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /** The editor filled with the saved group with the given local id; save writes over it. */
    public static Fragment editGroup(long groupId) {
        Fragment fragment = new EditGroupFragment();
        Bundle args = new Bundle();
        args.putLong("edit_group_model_id", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return hostEditModel.id == -1 ? R.string.new_group : R.string.edit_group;
    }
}
