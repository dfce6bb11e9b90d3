/*
 * Supplies the picker with identities. It walks the identity adapter's rows not marked deleted and
 * keeps those whose visible flag is set. For each one it asks the adapter again, by its database
 * id, for the application model that the list shows and that a pick hands back.
 */
package com.server.auditor.ssh.client.fragments.pickers;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

import java.util.ArrayList;
import java.util.List;

/** The saved identities that are shown in the identity list (not the hosts' own ones). */
public class IdentityPickerFragment extends PickerFragment {

    @Override
    protected List<Object> loadItems() {
        IdentityDBAdapter adapter = App.getInstance().getIdentityDBAdapter();
        List<Object> items = new ArrayList<>();
        for (IdentityDBModel model : adapter.getItemListWhichNotDeleted()) {
            if (model.isVisible()) {
                items.add(adapter.getApplicationModel(model.getIdInDatabase()));
            }
        }
        return items;
    }

    @Override
    public int getTitleResId() {
        return R.string.select_identity;
    }
}
