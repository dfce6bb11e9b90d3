/*
 * Background loader that reads non-deleted last-connection records, converts them to used hosts,
 * and sorts them newest first by creation time before delivering the list.
 */
package com.server.auditor.ssh.client.history;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.Collections;
import java.util.List;

public class UsedHostsLoader extends AsyncTaskLoader<List<UsedHost>> {
    public UsedHostsLoader(Context context) {
        super(context);
    }

    @Override // androidx.loader.content.AsyncTaskLoader
    public List<UsedHost> loadInBackground() {
        // AsyncTaskLoader runs this off the main thread, so the database read and the sort do not
        // block the UI.
        List<UsedHost> usedHosts = HistoryHelper.toUsedHosts(App.getInstance().getLastConnectionDbAdapter().getItemListWhichNotDeleted());
        Collections.sort(usedHosts, new CreatedAtComparator(this));
        return usedHosts;
    }
}
