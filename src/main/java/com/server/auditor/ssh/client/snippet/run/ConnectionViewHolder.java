/*
 * Binds one ActiveConnection row, built on CheckableViewHolder, which calls updateState with the
 * item and its checked state. The close button reports its row position to the
 * ConnectionSelectListener as an item action. What that action does is left to the listener.
 */
package com.server.auditor.ssh.client.snippet.run;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.ui.holders.CheckableViewHolder;

/**
 * One open connection: its alias (or address) over its address, and a button that closes it.
 */
class ConnectionViewHolder extends CheckableViewHolder<ConnectionsAdapter.ConnectionItem> {

    private final boolean showIcons;

    ConnectionViewHolder(View itemView, ConnectionsAdapter.ConnectionSelectListener listener,
                         boolean gridMode, boolean showIcons, boolean showHeaders) {
        super(itemView, listener);
        this.showIcons = showIcons;
        itemView.findViewById(R.id.close_connection_button).setOnClickListener(view -> {
            // RecyclerView reports NO_POSITION while the row is removed or awaiting layout, so
            // such a tap is dropped rather than acting on a wrong index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemAction(position);
            }
        });
    }

    @Override
    protected void updateState(ConnectionsAdapter.ConnectionItem item, boolean isChecked) {
        ActiveConnection connection = item.connection;
        // TextUtils.isEmpty treats null and "" alike. Alias "web" gives header web with the host
        // as footer; no alias gives the host as header and hides the footer.
        boolean hasAlias = !TextUtils.isEmpty(connection.getAlias());
        getHeaderText().setText(hasAlias ? connection.getAlias() : connection.getHost());
        getFooterText().setText(hasAlias ? connection.getHost() : null);
        // GONE rather than INVISIBLE, so an empty footer takes no space.
        getFooterText().setVisibility(hasAlias ? View.VISIBLE : View.GONE);
        // Only the local type gets the local icon; every other type shares the host icon. With
        // showIcons off, the icon's whole container is hidden.
        getIconImage().setImageDrawable((connection.getType() == ConnectionType.local
                ? OsIconProvider.LOCAL : OsIconProvider.HOST).getIcon(itemView.getContext()));
        ((View) getIconImage().getParent()).setVisibility(showIcons ? View.VISIBLE : View.GONE);
    }
}
