/*
 * Routes group-list events to SshNavigationDrawerActivity. A single selected group goes to the
 * activity's groups controller, and multi-group selections are forwarded unchanged to the
 * activity's own group action handler.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.groups.GroupActionHandler;

import java.util.List;

class GroupsAdapterListener extends GroupActionHandler {
    final SshNavigationDrawerActivity this$0;

    GroupsAdapterListener(SshNavigationDrawerActivity sshNavigationDrawerActivity) {
        this.this$0 = sshNavigationDrawerActivity;
    }

    @Override
    public void onGroupSelected(GroupDBModel groupDBModel) {
        // A null group is dropped here instead of reaching the controller.
        if (groupDBModel != null) {
            SshNavigationDrawerActivity.GroupsController.access$3400(this.this$0.groupsController, groupDBModel);
        }
    }

    @Override
    public void onGroupsSelected(List<GroupDBModel> list, Long groupId) {
        this.this$0.groupActionHandler.onGroupsSelected(list, groupId);
    }
}
