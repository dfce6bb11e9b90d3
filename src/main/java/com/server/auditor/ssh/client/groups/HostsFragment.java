package com.server.auditor.ssh.client.groups;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.editor.EditGroupFragment;
import com.server.auditor.ssh.client.editor.EditHostFragment;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

/**
 * The Hosts section: groups and hosts. A group opens, a host connects, and removals go through
 * the drawer activity's host and group actions. The floating menu adds a host or a group to the
 * shown group.
 */
public class HostsFragment extends BaseListFragment {

    private SshNavigationDrawerActivity drawer() {
        return (SshNavigationDrawerActivity) getActivity();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addActionButton(R.string.new_group, () -> openEditor(EditGroupFragment.newGroup(displayedGroupId)));
        addActionButton(R.string.new_host, () -> openEditor(EditHostFragment.newHost(displayedGroupId)));
    }

    /** The editor replaces the list on the back stack; Back or a save returns to it. */
    private void openEditor(Fragment editor) {
        getParentFragmentManager().beginTransaction()
                .replace(R.id.content_frame, editor).addToBackStack(null).commit();
    }

    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        if (actionModeHelper.isActive()) {
            onItemCheck(position, callback);
            return;
        }
        HostsAdapter.HostsListItem item = listItems.get(position);
        if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_GROUP) {
            drawer().getGroupsActions().onItemAction(item.group.getIdInDatabase());
        } else if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_HOST) {
            drawer().getHostsActions().onItemAction(item.host.getId());
        }
    }

    /** The selection's edit: the host or group in its editor, saved over in place. */
    @Override
    protected void onItemEdit(HostsAdapter.HostsListItem item) {
        if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_HOST) {
            openEditor(EditHostFragment.newInstance(item.host));
        } else if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_GROUP) {
            openEditor(EditGroupFragment.editGroup(item.group.getIdInDatabase()));
        }
    }

    @Override
    protected void onItemsRemoved(long[] hostIds, long[] groupIds) {
        drawer().getHostsActions().onItemsAction(hostIds);
        drawer().getGroupsActions().onItemsAction(groupIds);
        reload();
    }
}
