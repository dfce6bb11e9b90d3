/*
 * A group picker built on the shared list fragment: it lists no hosts, only the groups under the
 * displayed group, and leaves out the group whose id was passed as current. Both ids travel in the
 * fragment arguments and are read back as null when absent. Tapping a group header navigates into
 * it, and the add menu item reports the displayed group to the registered listener, or null for
 * the root.
 */
package com.server.auditor.ssh.client.groups;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectFragment extends BaseListFragment {

    /**
     * Receives null when the root level is chosen.
     */
    public interface GroupSelectListener {
        void onGroupSelected(GroupDBModel groupDBModel);
    }

    private static final String CURRENT_GROUP_ID_KEY = "current_group_id";
    private static final String PARENT_GROUP_ID_KEY = "parent_group_id";
    private GroupSelectListener selectListener;

    /**
     * An empty host list leaves only group rows in the picker.
     */
    @Override
    protected List<Host> filterHosts() {
        return new ArrayList<>();
    }

    @Override
    protected void resetHosts() {
    }

    /**
     * Builds on newParentInstance, so the parent key is set first; a null current id leaves its
     * key absent, which getCurrentGroupId maps back to null.
     */
    public static GroupSelectFragment newInstance(Long currentGroupId, Long parentGroup) {
        GroupSelectFragment fragment = GroupSelectFragment.newParentInstance(parentGroup);
        Bundle arguments = fragment.getArguments();
        if (currentGroupId != null) {
            arguments.putLong(CURRENT_GROUP_ID_KEY, currentGroupId);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    public static GroupSelectFragment newParentInstance(Long parentGroup) {
        Bundle args = new Bundle();
        if (parentGroup != null) {
            args.putLong(PARENT_GROUP_ID_KEY, parentGroup);
        }
        GroupSelectFragment fragment = new GroupSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Depends on the arguments created by the factory methods; the stored primitive long is boxed
     * on return.
     */
    public Long getCurrentGroupId() {
        if (getArguments().containsKey(CURRENT_GROUP_ID_KEY)) {
            return getArguments().getLong(CURRENT_GROUP_ID_KEY);
        } else {
            return null;
        }
    }

    public Long getParentGroupId() {
        if (getArguments().containsKey(PARENT_GROUP_ID_KEY)) {
            return getArguments().getLong(PARENT_GROUP_ID_KEY);
        } else {
            return null;
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.select_group;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = super.onCreateView(inflater, container, savedInstanceState);
        // Listing starts at the parent group passed in, or at the root when none was given.
        displayedGroupId = getParentGroupId();
        return parentView;
    }

    @Override
    protected List<GroupDBModel> filterGroups(List<GroupDBModel> allGroups, Long parentGroupId) {
        List<GroupDBModel> result = new ArrayList<>();
        for(GroupDBModel groupDBModel: super.filterGroups(allGroups, parentGroupId)) {
            // Only an exact id match among the parent's children is skipped; the arguments are
            // read again for every group.
            if(getCurrentGroupId() != null && getCurrentGroupId().equals(groupDBModel.getIdInDatabase())) {
                continue;
            }
            result.add(groupDBModel);
        }
        return result;
    }

    /**
     * Swiping and long clicks are disabled; false tells the caller nothing was handled.
     */
    @Override
    public boolean onItemSwipe(int position, SelectionCallback callback) {
        return false;
    }

    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        // Only group rows react; host and text rows are ignored.
        HostsAdapter.HostsListItem item = listItems.get(position);
        if (item.getItemType() == HostsAdapter.HostsListItem.HEADER_GROUP) {
            navigateToGroup(item.group.getIdInDatabase());
        }
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        return false;
    }

    @Override
    protected int getListLayoutId() {
        return super.getListLayoutId();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.groups_manager_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();
        if (menuItemId == R.id.add) {
            if (selectListener != null) {
                // Null or 0 counts as the root and yields null; for example, displayedGroupId 12
                // reports the group loaded by local id 12. The item is consumed even when no
                // listener is set.
                if (displayedGroupId == null || displayedGroupId == 0) {
                    selectListener.onGroupSelected(null);
                } else {
                    selectListener.onGroupSelected(groupDBAdapter.getItemByLocalId(displayedGroupId));
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public void setSelectListener(GroupSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
