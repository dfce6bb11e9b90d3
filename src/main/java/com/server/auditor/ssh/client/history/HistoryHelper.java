/*
 * Static helpers for history entries: building a details Bundle, wrapping database models as
 * UsedHost objects, showing the delete confirmation and comparing two models as the same target.
 * createArguments and showHostDialog need a live Context. Both buttons of the dialog go to a
 * DeleteHostClickListener, which edits the database and pops the back stack.
 */
package com.server.auditor.ssh.client.history;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.LastConnectionDbModel;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.utils.DateTimeUtils;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogBuilders;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryHelper {

    public static Bundle createArguments(final Context context, final Connection connection) {
        Bundle args = new Bundle();
        // createdAt is parsed once, and the same epoch millis feed both the day label and the time
        // text.
        Date date = DateTimeUtils.parseSyncDate(connection.getCreatedAt());
        String relativeDate = DateTimeUtils.relativeDayLabel(date.getTime()).toString();
        args.putString("relative_date", relativeDate);

        String timeFormatted = DateUtils.formatDateTime(context,
                date.getTime(), DateUtils.FORMAT_SHOW_TIME);
        args.putString("history_time", timeFormatted);
        String title = connection.getAlias();
        // An empty or null alias falls back to the host address for the title.
        if (TextUtils.isEmpty(title)) {
            title = connection.getHost();
        }
        // The format string receives the title, the time and the day label, in that order.
        args.putCharSequence("history_item_title", String.format(
                context.getString(R.string.history_item_title_related), title, timeFormatted,
                relativeDate));
        return args;
    }

    public static List<UsedHost> toUsedHosts(final List<LastConnectionDbModel> items) {
        List<UsedHost> usedHosts = new ArrayList<>();
        // One UsedHost per model, in list order; an empty list gives an empty list.
        for (LastConnectionDbModel model: items) {
            usedHosts.add(new UsedHost(model));
        }
        return usedHosts;
    }

    public static void showHostDialog(Fragment fragment, UsedHost host) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        ConfirmDialogBuilders dialogBuilders = new ConfirmDialogBuilders(builder);
        DeleteHostClickListener listener = new DeleteHostClickListener(host, fragment);
        dialogBuilders.buildDeleteConnectionDialog(host.getAlias())
                .setPositiveButton(R.string.ok, listener)
                .setNegativeButton(R.string.cancel, listener)
            .create()
            .show();
    }

    public static boolean isSameConnection(LastConnectionDbModel one, LastConnectionDbModel other) {
        // TextUtils.equals treats two nulls as equal, so titles, users or hosts missing on both
        // sides still match.
        if (!TextUtils.equals(one.getTitle(), other.getTitle())) return false;
        if (!TextUtils.equals(one.getUserName(), other.getUserName())) return false;
        if (!TextUtils.equals(one.getHost(), other.getHost())) return false;
        // Ports: 22 and 22 match, null and null match, and null against 22 fails whichever side
        // holds the null.
        if (one.getPort() != null) {
            return one.getPort().equals(other.getPort());
        } else return other.getPort() == null;
    }
}
