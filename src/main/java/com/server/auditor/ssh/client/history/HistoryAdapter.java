/*
 * Feeds a RecyclerView with three kinds of history rows: section headers, used-host entries and a
 * trailing loading row. The item list comes from the caller and is held by reference, so callers
 * change it and then notify the adapter. getItemViewType picks the kind from each HistoryItem, and
 * onCreateViewHolder maps that kind to a layout and holder. onBindViewHolder then passes the item
 * to the holder, or null for the trailing row. The loading flag only adds one to getItemCount, and
 * the change shows after a notify call. Stable ids come from host ids, header text or a fixed
 * value for the loading row.
 */
package com.server.auditor.ssh.client.history;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.ui.holders.CheckableViewHolder;
import com.server.auditor.ssh.client.ui.holders.SimpleTextViewHolder;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.sftp.adapters.BaseRecyclerAdapter;
import com.server.auditor.ssh.client.utils.ClientUtils;
import com.server.auditor.ssh.client.utils.DateTimeUtils;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseRecyclerAdapter<BaseViewHolder<HistoryAdapter.HistoryItem>> {

    /**
     * Positions 0 to size-1 map straight onto this list, and position size is the loading row when
     * it is shown.
     */
    private final List<HistoryItem> items;
    private ItemActionListener listener;
    /**
     * When true, getItemCount adds one row after the last item, which LoadingViewHolder draws.
     * setLoading changes it without notifying the adapter.
     */
    private boolean loading;
    /**
     * Held only for callers through setOffset and getOffset.
     */
    private long offset;

    public HistoryAdapter(List<HistoryItem> paramList, ItemActionListener paramItemActionListener) {
        items = paramList;
        listener = paramItemActionListener;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged calls, and getItemId
        // supplies them.
        setHasStableIds(true);
    }

    /** Told when a row's info button is tapped. */
    public interface DetailsListener {
        void onItemDetails(int position);
    }

    /**
     * Section header row. bind writes the item's header text and ignores the selection flag.
     */
    static class HeaderViewHolder
            extends SimpleTextViewHolder<HistoryItem>
    {
        HeaderViewHolder(View paramView)
        {
            super(paramView);
        }

        @Override
        public void bind(HistoryItem paramHistoryItem, boolean paramBoolean)
        {
            getTextView().setText(paramHistoryItem.header);
        }
    }

    /**
     * Host row holder. The date and time views are looked up once here, and updateState refills
     * them on each bind.
     */
    private static class HistoryItemViewHolder
            extends CheckableViewHolder<HistoryAdapter.HistoryItem>
    {
        TextView dateView;
        TextView timeView;

        HistoryItemViewHolder(View paramView, ItemActionListener paramItemActionListener)
        {
            super(paramView, paramItemActionListener);
            dateView = ((TextView)paramView.findViewById(R.id.text_date));
            timeView = ((TextView)paramView.findViewById(R.id.text_time));
            // The row's info button opens the entry's details.
            if (paramItemActionListener instanceof DetailsListener) {
                // getAdapterPosition is read at click time, so the reported position follows the
                // row even after items above it move.
                paramView.findViewById(R.id.history_info_button).setOnClickListener(
                        v -> ((DetailsListener) paramItemActionListener).onItemDetails(getAdapterPosition()));
            }
        }

        /**
         * The label is the alias when it is set, or else the formatted URI, or an empty string
         * when the host has no URI. Local connections get the local icon, and others get the icon
         * for their OS model.
         */
        @Override
        protected void updateState(HistoryAdapter.HistoryItem paramHistoryItem, boolean paramBoolean)
        {
            UsedHost usedHost = paramHistoryItem.host;
            Object localObject = usedHost.getUri();
            if (localObject != null)
                localObject = ClientUtils.formatUriAddress((URI)localObject);
            else
                localObject = "";
            if (TextUtils.isEmpty(usedHost.getAlias()))
                getHeaderText().setText((CharSequence)localObject);
            else
                getHeaderText().setText(usedHost.getAlias());
            if (usedHost.getType() != ConnectionType.local)
                getIconImage().setImageDrawable(OsIconProvider.fromOsModelType(usedHost.getOsModelType()).getIcon(getIconImage().getContext()));
            else
                getIconImage().setImageDrawable(OsIconProvider.LOCAL.getIcon(getIconImage().getContext()));
            // One parsed Date feeds both texts. The date follows the device's date format, and
            // DateUtils with FORMAT_SHOW_TIME gives the time of day in the device's 12 or 24 hour
            // style.
            localObject = DateTimeUtils.parseSyncDate(usedHost.getCreatedAt());
            java.text.DateFormat dateFormat = DateFormat.getDateFormat(getIconImage().getContext());
            String str = DateUtils.formatDateTime(getIconImage().getContext(), ((Date)localObject).getTime(), DateUtils.FORMAT_SHOW_TIME);
            dateView.setText(dateFormat.format((Date)localObject));
            timeView.setText(str);
            // Both visibilities are set on every bind because holders are recycled between rows.
            getGridProgressView().setVisibility(View.GONE);
            dateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inner, not static, so bind can read the adapter's loading flag. The item passed to bind is
     * ignored.
     */
    private class LoadingViewHolder
            extends BaseViewHolder<HistoryAdapter.HistoryItem>
    {
        View progressBar;

        LoadingViewHolder(View paramView)
        {
            super(paramView);
            progressBar = paramView.findViewById(R.id.progressBar1);
        }

        @Override
        public void bind(HistoryAdapter.HistoryItem paramHistoryItem, boolean paramBoolean)
        {
            if (isLoading())
            {
                // 0 is View.VISIBLE and 8 is View.GONE, so the spinner shows only while loading is
                // true.
                progressBar.setVisibility(0);
                return;
            }
            progressBar.setVisibility(8);
        }
    }

    /**
     * One row of the list. Each constructor sets either host or header and leaves the other null.
     */
    static class HistoryItem
    {
        String header;
        UsedHost host;

        HistoryItem(UsedHost paramUsedHost)
        {
            host = paramUsedHost;
        }

        HistoryItem(String paramString)
        {
            header = paramString;
        }

        // 1 = host entry, -1 = section header, -2 = loading row
        public int getViewType()
        {
            if (host != null)
                return 1;
            // TextUtils.isEmpty is also true for null, so an item built with a null or empty
            // header and no host maps to the loading type.
            if (TextUtils.isEmpty(header))
                return -2;
            return -1;
        }

        /**
         * Equal when host and header both match, each compared null-safely. hashCode combines the
         * same two fields, so equal items hash alike.
         */
        @Override
        public boolean equals(Object paramObject)
        {
            boolean hostEquals = true;
            if (this == paramObject)
                return true;
            if ((paramObject == null) || (HistoryItem.class != paramObject.getClass()))
                return false;
            HistoryItem other = (HistoryItem)paramObject;
            if (host != null ? !host.equals(other.host) : other.host != null)
                return false;
            if (header != null)
                hostEquals = header.equals(other.header);
            else if (other.header != null)
                hostEquals = false;
            return hostEquals;
        }

        @Override
        public int hashCode()
        {
            int hostHashCode;
            if (host != null)
                hostHashCode = host.hashCode();
            else
                hostHashCode = 0;
            int headerHashCode;
            if (header != null)
                headerHashCode = header.hashCode();
            else
                headerHashCode = 0;
            // Example: a host hash of 7 with a null header gives 7*31+0 = 217.
            return hostHashCode * 31 + headerHashCode;
        }
    }

    /**
     * Example: 20 items with loading true give 21 positions, and the last one is the loading row.
     */
    @Override
    public int getItemCount()
    {
        int sizeLoading;
        if (loading)
            sizeLoading = 1;
        else
            sizeLoading = 0;
        return sizeLoading + items.size();
    }

    /**
     * Host rows use the remote id when it is non-null, or else the local id. The loading type gets
     * Long.MAX_VALUE, and headers use their text's hashCode.
     */
    @Override
    public long getItemId(int paramInt)
    {
        int type = getItemViewType(paramInt);
        if (type == 1)
        {
            if (items.get(paramInt).host.getRemoteId() != null)
                return items.get(paramInt).host.getRemoteId();
            return items.get(paramInt).host.getId();
        }
        // The type check comes before any list access, so the trailing row at position size never
        // calls items.get(size), which would throw.
        if (type == -2)
            return 9223372036854775807L;
        return items.get(paramInt).header.hashCode();
    }

    public void setOffset(long paramLong)
    {
        offset = paramLong;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<HistoryItem> paramBaseViewHolder, int paramInt)
    {
        // Positions past the list belong to the loading row, which gets a null item and no
        // selection.
        if (paramInt < items.size()) {
            paramBaseViewHolder.bind(items.get(paramInt), isSelected(paramInt));
        }
        else
            paramBaseViewHolder.bind(null, false);
    }

    @Override
    public int getItemViewType(int paramInt)
    {
        // Checked before indexing, because position size has no list entry.
        if (paramInt == items.size())
            return -2;
        return items.get(paramInt).getViewType();
    }

    @Override
    public BaseViewHolder<HistoryItem> onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
        LayoutInflater inflater = LayoutInflater.from(paramViewGroup.getContext());
        // -1 inflates a header and -2 the loading layout. Any other type, which is 1 in practice,
        // becomes a host row wired to the listener.
        if (paramInt == -1)
            return new HeaderViewHolder(inflater.inflate(R.layout.header, paramViewGroup, false));
        if (paramInt == -2)
            return new LoadingViewHolder(inflater.inflate(R.layout.layout_loading_item, paramViewGroup, false));
        return new HistoryItemViewHolder(inflater.inflate(R.layout.history_item, paramViewGroup, false), listener);
    }

    public long getOffset()
    {
        return offset;
    }

    public boolean isLoading()
    {
        return loading;
    }

    /**
     * Callers must notify the adapter afterwards for the extra row to appear or vanish, as
     * LoadMoreListener.reload does with notifyDataSetChanged.
     */
    public void setLoading(boolean paramBoolean)
    {
        loading = paramBoolean;
    }
}
