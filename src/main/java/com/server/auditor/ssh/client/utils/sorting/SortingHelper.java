/*
 * Keeps one list's sort order in the app's preferences under a key the caller gives. The dialog
 * preselects the stored order, and a pick saves it, closes the dialog and calls the list's reload
 * so the list re-reads the order.
 */
package com.server.auditor.ssh.client.utils.sorting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.utils.refresh.RefreshNotifier;

/**
 * The sort menu item of a list and its dialog: the chosen order is kept under the list's key and
 * the list reloads.
 */
public class SortingHelper {

    public static final SortType DEFAULT_SORT_TYPE = SortType.ByName;

    private final String key;
    private final RefreshNotifier.Listener listener;

    public SortingHelper(Context context, String key, RefreshNotifier.Listener listener) {
        this.key = key;
        this.listener = listener;
    }

    public void inflateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sort_menu, menu);
    }

    public void showSortDialog(Activity activity) {
        // The order is stored by enum name; with no entry it falls back to ByName, and its ordinal
        // chooses the preselected row.
        SortType current = SortType.valueOf(TermiusStorage.getInstance().getPreferences()
                .getString(key, DEFAULT_SORT_TYPE.name()));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sort)
                .setSingleChoiceItems(new CharSequence[]{activity.getString(R.string.sort_by_name),
                        activity.getString(R.string.sort_by_date)}, current.ordinal(), (dialog, which) -> {
                    // The index which goes into SortType.values(), so the two rows must stay in
                    // the enum's declaration order: row 0 saves ByName and row 1 saves ByDate.
                    TermiusStorage.getInstance().getPreferences().edit()
                            .putString(key, SortType.values()[which].name()).apply();
                    dialog.dismiss();
                    listener.reload();
                })
                .show();
    }
}
