package com.server.auditor.ssh.client.groups;

import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

/**
 * The Hosts section: groups and hosts. A group opens, a host connects, and removals go through
 * the drawer activity's host and group actions.
 */
public class HostsFragment extends BaseListFragment {

    private SshNavigationDrawerActivity drawer() {
        return (SshNavigationDrawerActivity) getActivity();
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

    @Override
    protected void onItemsRemoved(long[] hostIds, long[] groupIds) {
        drawer().getHostsActions().onItemsAction(hostIds);
        drawer().getGroupsActions().onItemsAction(groupIds);
        reload();
    }
}
