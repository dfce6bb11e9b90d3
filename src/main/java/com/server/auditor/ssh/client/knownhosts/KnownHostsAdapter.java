/*
 * Feeds a RecyclerView of known hosts, each row built from a KnownHostEntry that pairs a KnownHost
 * with a subtitle prepared by the caller. All rows share one checkable layout and one holder type,
 * which strips square brackets from the host, picks a theme-based icon and hides the footer when
 * the subtitle is empty. Checked state comes from the base adapter and clicks go to the
 * ItemActionListener.
 */
package com.server.auditor.ssh.client.knownhosts;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.sftp.adapters.BaseRecyclerAdapter;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.ui.holders.CheckableViewHolder;

import java.util.List;

class KnownHostsAdapter extends BaseRecyclerAdapter<BaseViewHolder<KnownHostsAdapter.KnownHostEntry>> {

    /**
     * The subtitle is computed by whoever builds the list; the adapter only displays it.
     */
    static class KnownHostEntry {
        KnownHost host;
        String subtitle;

        KnownHostEntry(KnownHost host, String subtitle) {
            this.host = host;
            this.subtitle = subtitle;
        }
    }

    private String filter;
    /**
     * Kept by reference, so getItemCount and binding read the caller's list directly.
     */
    private List<KnownHostEntry> items;
    private ItemActionListener listener;
    /**
     * Delay in milliseconds, 300 unless changed through setDelayMillis.
     */
    private long delayMillis = 300L;

    KnownHostsAdapter(List<KnownHostEntry> items, ItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<KnownHostEntry> holder, int position) {
        holder.bind(items.get(position), isSelected(position));
    }

    void setFilter(String filter) {
        this.filter = filter;
    }

    @Override
    public BaseViewHolder<KnownHostEntry> onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one row type, so viewType is not consulted.
        LinearLayout checkableLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.hosts_recycler_item, parent, false);
        return new KnownHostViewHolder(checkableLayout, listener);
    }

    public long getDelayMillis() {
        return delayMillis;
    }

    private static class KnownHostViewHolder extends CheckableViewHolder<KnownHostEntry> {


        KnownHostViewHolder(View itemView, ItemActionListener listener) {
            super(itemView, listener);
        }

        @Override
        protected void updateState(KnownHostEntry item, boolean isChecked) {
            String host = item.host.getHost();
            // Brackets are removed for display, so a host stored as "[example.com]:2222" shows as
            // "example.com:2222".
            getHeaderText().setText(host.replace("[", "").replace("]", ""));
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                getIconImage().setImageResource(R.drawable.ic_known_hosts_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_known_hosts_circle_green);
            }
            getFooterText().setText(item.subtitle);
            // Long subtitles are cut with an ellipsis at the end.
            getFooterText().setEllipsize(TextUtils.TruncateAt.END);
            // A null or empty subtitle removes the footer with GONE so it takes no space; the else
            // branch restores it because holders are recycled between rows.
            if (TextUtils.isEmpty(item.subtitle)) {
                getFooterText().setVisibility(View.GONE);
            } else {
                getFooterText().setVisibility(View.VISIBLE);
            }
        }
    }
}
