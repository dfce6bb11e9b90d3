package com.server.auditor.ssh.client.history;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.UsedHost;

/**
 * Deletes one history entry when the confirm dialog's positive button is pressed. Logged in: the
 * full-table row is found by remote id, saved into the local table with status 2, then removed
 * from the full table; an entry with no full-table row is marked status 2 itself. Logged out: the
 * local row is removed by local id. The back stack is then
 * popped. Both
 * buttons close the dialog.
 */
final class DeleteHostClickListener implements DialogInterface.OnClickListener {
    final UsedHost host;
    final Fragment fragment;

    DeleteHostClickListener(final UsedHost host, final Fragment fragment) {
        this.host = host;
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            DbAdapterAbstract localDbAdapter = App.getInstance().getLastConnectionDbAdapter();
            DbAdapterAbstract fullDbAdapter = App.getInstance().getFullHistoryDbAdapter();
            LastConnectionDbModel model = (LastConnectionDbModel) localDbAdapter.getItemByLocalId(host.getId());
            LastConnectionDbModel fullModel = (LastConnectionDbModel) fullDbAdapter.getItemByRemoteId(host.getRemoteId());
            if (TermiusStorage.getInstance().isUserAuthorized() && fullModel == null) {
                // Recorded on this device with no copy from the server: the entry itself waits for
                // the sync as deleted.
                model.setStatus(2);
                localDbAdapter.editByLocalId(model.getIdInDatabase(), model.toContentValuesWithSyncColumns());
            } else if (TermiusStorage.getInstance().isUserAuthorized()) {
                fullModel.setStatus(2);
                App.getInstance().getLastConnectionDbAdapter().add(fullModel);
                fullDbAdapter.removeItemByRemoteId(fullModel.getIdOnServer());
            } else {
                localDbAdapter.removeItemByLocalId(model.getIdInDatabase());
            }
            fragment.getParentFragmentManager().popBackStack();
        }
        dialog.cancel();
        dialog.dismiss();
    }
}
