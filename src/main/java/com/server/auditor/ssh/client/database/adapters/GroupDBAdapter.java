package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

/**
 * The groups table. A group's items by group id are its subgroups.
 */
public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    public GroupDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "groups");
    }

    @Override
    protected GroupDBModel createModel(Cursor cursor) {
        return new GroupDBModel(cursor);
    }

    /** True when another group that is not deleted has the same title under the same parent. */
    @Override
    public boolean checkOnRepeatInNotDeletedItems(GroupDBModel group) {
        for (GroupDBModel item : getItemsListByGroupId(group.getParentGroupId())) {
            if (item.getIdInDatabase() != group.getIdInDatabase()
                    && TextUtils.equals(item.getTitle(), group.getTitle())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected String getGroupColumn() {
        return "parent_group_id";
    }
}
