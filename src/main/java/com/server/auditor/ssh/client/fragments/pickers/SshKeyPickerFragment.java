/*
 * Supplies the picker with each saved SSH key whose row is not marked deleted, each wrapped in an
 * SshKeyItem. The list shows that wrapper, and a pick returns it rather than the database model.
 */
package com.server.auditor.ssh.client.fragments.pickers;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;

import java.util.ArrayList;
import java.util.List;

/** The saved SSH keys. */
public class SshKeyPickerFragment extends PickerFragment {

    @Override
    protected List<Object> loadItems() {
        List<Object> items = new ArrayList<>();
        for (SshKeyDBModel key : App.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted()) {
            items.add(new SshKeyItem(key));
        }
        return items;
    }

    @Override
    public int getTitleResId() {
        return R.string.select_key;
    }
}
