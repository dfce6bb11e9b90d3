/*
 * Renders the live state of each host in a port knocking run as a grid card. Each
 * PortKnockingHostItem holds mutable flags and counters that the execution callbacks write and the
 * progress fragment reads; after a change the owner calls notifyDataSetChanged and updateState
 * redraws the card. A card shows one of three states. While knocking it shows progress, a cancel
 * label and "Knocked x from y". When finished well it shows a connect label and a success circle.
 * When failed it shows an error circle and no label. Taps on the label reach the
 * ItemActionListener with the row's position.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sftp.adapters.BaseRecyclerAdapter;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.ui.holders.BaseViewHolder;
import com.server.auditor.ssh.client.ui.holders.CheckableViewHolder;
import com.server.auditor.ssh.client.utils.formatting.ColorIconProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PortKnockingHostsAdapter extends BaseRecyclerAdapter<BaseViewHolder<PortKnockingHostsAdapter.PortKnockingHostItem>> {

    private ColorIconProvider iconProvider;
    private ItemActionListener listener;
    private View emptyView;
    private long delay = 300;
    /**
     * Replaced in the constructor by the caller's list; the progress fragment passes its own items
     * list, so it fills and edits the same object this adapter reads.
     */
    private List<PortKnockingHostItem> items = new ArrayList<>();

    PortKnockingHostsAdapter(List<PortKnockingHostItem> items, ItemActionListener listener) {
        super();
        this.items = items;
        this.listener = listener;
        // Stable ids come from the host id in getItemId, so each host may appear only once.
        setHasStableIds(true);
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        if (getItemCount() == 0)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Needs a non-null host on every item.
        return items.get(position).host.getId();
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder<PortKnockingHostItem> holder, int position) {
        // Passes the base adapter's selection state along with the item.
        holder.bind(items.get(position), isSelected(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Every item returns 0, so all rows share one view type and one layout.
        return items.get(position).getViewType();
    }

    @Override
    public BaseViewHolder<PortKnockingHostItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        updateEmptyView();
        if (iconProvider == null) {
            iconProvider = new ColorIconProvider(parent.getContext());
        }

        // The layout's root must be a LinearLayout, otherwise this cast throws ClassCastException.
        LinearLayout rootView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.port_knocking_hosts_recycler_item, parent, false);
        return new PortKnockingHostViewHolder(rootView, listener);
    }

    static class PortKnockingHostViewHolder extends CheckableViewHolder<PortKnockingHostItem> {
        View clickableLayout;
        ColorIconProvider iconProvider;
        TextView additionalInfo;
        View progressView;
        View progress;
        View exitStatus;

        PortKnockingHostViewHolder(View itemView, ItemActionListener listener) {
            super(itemView, listener);
            clickableLayout = itemView.findViewById(R.id.clickable_layout);
            // Clears any click handler on the card body, so only the extra info label below reacts
            // to taps.
            clickableLayout.setOnClickListener(null);
            iconProvider = new ColorIconProvider(itemView.getContext());
            additionalInfo = itemView.findViewById(R.id.additional_clickable_info);
            progressView = itemView.findViewById(R.id.gridProgressView);
            progress = itemView.findViewById(R.id.progress);
            exitStatus = itemView.findViewById(R.id.exit_status);

            additionalInfo.setOnClickListener(new SnippetHolderClickListener(this, listener));
        }

        /**
         * The footer is first set to the header text and then overwritten in each branch below;
         * the progress container is always shown, and only the views inside it change.
         */
        @Override
        protected void updateState(PortKnockingHostItem data, boolean isActivated) {
            Context context = itemView.getContext();
            Host host = data.host;

            SpannableStringBuilder ssb = new SpannableStringBuilder(host.getHeaderText());

            getHeaderText().setText(ssb);
            getIconImage().setImageDrawable(OsIconProvider
                    .fromOsModelType(host.getOsModelType())
                    .getIcon(context));
            getFooterText().setText(host.getHeaderText());

            progressView.setVisibility(View.VISIBLE);
            // With knockedCount 2 and totalCount 5 the footer reads "Knocked 2 from 5"; the exit
            // status is made INVISIBLE rather than GONE, so it keeps its space.
            if (data.knocking) {
                progress.setVisibility(View.VISIBLE);
                additionalInfo.setText(additionalInfo.getContext().getText(R.string.cancel).toString().toUpperCase());
                additionalInfo.setVisibility(View.VISIBLE);
                getFooterText().setText(String.format(Locale.getDefault(), "Knocked %d from %d", data.knockedCount, data.totalCount));
                exitStatus.setVisibility(View.INVISIBLE);
            } else {
                // The normal icon set above is swapped for the inactive one whenever the run is
                // not in progress.
                getIconImage().setImageDrawable(OsIconProvider
                        .fromOsModelType(host.getOsModelType())
                        .getInactiveIcon(context));
                progress.setVisibility(View.GONE);
                // A new item has both flags false, so the card renders the failure state until
                // onStart marks it as knocking.
                if (data.success) {
                    additionalInfo.setText(additionalInfo.getContext().getText(R.string.connect).toString().toUpperCase());
                    getFooterText().setText(R.string.port_knocking_success_state);
                    additionalInfo.setVisibility(View.VISIBLE);
                    exitStatus.setBackgroundResource(R.drawable.snippet_success_exit_code_circle);
                    exitStatus.setVisibility(View.VISIBLE);
                } else {
                    // The empty, INVISIBLE label keeps its slot in the layout so the card does not
                    // shift.
                    additionalInfo.setText("");
                    getFooterText().setText(R.string.port_knocking_error_state);
                    additionalInfo.setVisibility(View.INVISIBLE);
                    exitStatus.setBackgroundResource(R.drawable.snippet_error_exit_code_circle);
                    exitStatus.setVisibility(View.VISIBLE);
                }
            }
        }

        public void notifyClick(ItemActionListener listener, View view) {
            // NO_POSITION means the holder is no longer bound to a row, for example during
            // removal, and the tap is ignored. The SelectionCallback passed is always null, so a
            // listener must not rely on it.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(position, null);
            }
        }
    }

    /**
     * One instance per host; its fields are written from the execution callbacks and from the
     * fragment without any locking.
     */
    public static class PortKnockingHostItem {
        private boolean knocking = false;
        private boolean success = false;
        /**
         * Null until onStart stores the run's Job; code that cancels checks isKnocking first and
         * relies on the Job being set by then.
         */
        private kotlinx.coroutines.Job job = null;
        private int knockedCount = 0;
        private int totalCount = 0;

        public PortKnockingHostItem(Host host) {
            this.host = host;
        }

        public kotlinx.coroutines.Job getJob() {
            return job;
        }

        public void setKnockedCount(int knockedCount) {
            this.knockedCount = knockedCount;
        }

        public void setJob(kotlinx.coroutines.Job job) {
            this.job = job;
        }

        public void setKnocking(boolean knocking) {
            this.knocking = knocking;
        }

        public int getViewType() {
            return 0;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public boolean isKnocking() {
            return knocking;
        }

        public boolean isSuccess() {
            return success;
        }

        public Host host;

        @Override
        public boolean equals(Object object) {
            // Returns false for any object that is not an item, and for any item whose own host is
            // null.
            if (!(object instanceof PortKnockingHostItem)) {
                return false;
            } else {
                PortKnockingHostItem right = (PortKnockingHostItem)object;
                boolean isTypeEqual = this.getViewType() == right.getViewType();
                return super.equals(object) && isTypeEqual && this.host != null && this.host.equals(right.host);
            }
        }
    }
}
