/*
 * Binds a list of active-connection rows to a RecyclerView. Each row gets a stable id taken from
 * its connection, and one ConnectionViewHolder is built per row with the listener and the display
 * flags current at that moment. The list is held by reference, so callers change it and notify the
 * adapter themselves. Selection state comes from the base adapter and is passed to each holder
 * when it is bound.
 */
package com.server.auditor.ssh.client.snippet.run;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.sftp.adapters.BaseRecyclerAdapter;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.utils.formatting.ColorIconProvider;

import core.common.base.theme.ColorSchemeDefaults;

import java.util.List;

class ConnectionsAdapter extends BaseRecyclerAdapter<BaseViewHolder<ConnectionsAdapter.ConnectionItem>> {
    private ConnectionSelectListener itemListener;
    private boolean selectionMode;
    private ColorIconProvider themeHelper;
    private List<ConnectionItem> connections;

    /**
     * Read back by callers that animate selection changes; the adapter itself only stores it.
     */
    private long animationDuration = 300;
    private boolean showIcons = true;
    private boolean showHeaders = false;
    /**
     * Static, so each newly constructed adapter overwrites the value seen through every instance.
     */
    static String colorScheme;

    ConnectionsAdapter(List<ConnectionItem> hosts, ConnectionSelectListener onItemClick) {
        TermiusStorage storage = TermiusStorage.getInstance();
        this.connections = hosts;
        itemListener = onItemClick;
        colorScheme = storage.getPreferences().getString("color_scheme_settings", ColorSchemeDefaults.getDefaultName());
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    @Override
    public long getItemId(int position) {
        ConnectionItem connectionItem = connections.get(position);
        // Rows with no connection fall back to the base id, so ids are stable only for rows that
        // have one.
        if (connectionItem != null && connectionItem.connection != null) {
            return connectionItem.connection.getId();
        }
        return super.getItemId(position);
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ConnectionItem> holder, int position) {
        holder.bind(connections.get(position), isSelected(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Holders fix the selection mode when they are created. Changing the view type with the
        // mode makes RecyclerView build fresh holders instead of reusing ones made for the other
        // mode.
        return selectionMode ? 1 : 0;
    }

    @Override
    public BaseViewHolder<ConnectionItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (themeHelper == null) {
            themeHelper = new ColorIconProvider(parent.getContext());
        }
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // showIcons, showHeaders and selectionMode are copied into each holder here, so setting
        // them later affects only holders created afterwards.
        return new ConnectionViewHolder(inflater.inflate(R.layout.terminals_recycler_item, parent, false)
                , itemListener, selectionMode, showIcons, showHeaders);
    }

    public void setShowIcons(boolean showIcons) {
        this.showIcons = showIcons;
    }

    void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setShowHeaders(boolean showHeaders) {
        this.showHeaders = showHeaders;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    static class ConnectionItem {
        ActiveConnection connection;

        ConnectionItem(ActiveConnection connection) {
            this.connection = connection;
        }
    }

    interface ConnectionSelectListener extends ItemActionListener {
        void onItemAction(int position);
    }
}
