package com.server.auditor.ssh.client.ssh.terminal.history;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A past command's row; the adapter finds and sets its views.
 */
class CommandHistoryViewHolder extends RecyclerView.ViewHolder {
    TextView title;
    CheckBox checkBox;

    CommandHistoryViewHolder(View itemView) {
        super(itemView);
    }
}
