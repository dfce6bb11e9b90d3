/*
 * Turns local group ids into database group models and hands them to abstract selection hooks: a
 * single id goes to onGroupSelected, and an id array goes to onGroupsSelected. Subclasses decide
 * what selection means; this class only looks items up through the app's group adapter.
 */
package com.server.auditor.ssh.client.groups;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.listeners.LocalIdActionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class GroupActionHandler implements LocalIdActionListener {
    public abstract void onGroupSelected(GroupDBModel groupDBModel);

    public abstract void onGroupsSelected(List<GroupDBModel> list, Long l);

    @Override // com.server.auditor.ssh.client.listeners.LocalIdActionListener
    public void onItemsAction(long[] ids) {
        Long parentId;
        ArrayList arrayList = new ArrayList();
        Long parentGroupId = null;
        // Ids of zero or less are skipped. The reported parent is the first non-null parent id
        // among accepted groups. For example, with ids {0, 7, 9}, where group 7 has no parent and
        // group 9's parent is 3, groups 7 and 9 are loaded and 3 is passed.
        for (long id : ids) {
            if (id > 0) {
                GroupDBModel itemByLocalId = App.getInstance().getGroupDBAdapter().getItemByLocalId(id);
                arrayList.add(itemByLocalId);
                if (parentGroupId == null) {
                    parentId = itemByLocalId.getParentGroupId();
                } else {
                    parentId = parentGroupId;
                }
                parentGroupId = parentId;
            }
        }
        // Nothing is reported when no id was positive.
        if (arrayList.size() > 0) {
            onGroupsSelected(arrayList, parentGroupId);
        }
    }

    @Override // com.server.auditor.ssh.client.listeners.LocalIdActionListener
    public void onItemAction(long id) {
        onGroupSelected(App.getInstance().getGroupDBAdapter().getItemByLocalId(id));
    }
}
