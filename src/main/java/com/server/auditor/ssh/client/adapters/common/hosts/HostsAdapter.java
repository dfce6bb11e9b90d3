package com.server.auditor.ssh.client.adapters.common.hosts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of hosts, one name per row. It shows the caller's own list, so the caller changes
 * that list and then says what changed.
 */
public class HostsAdapter extends RecyclerView.Adapter<HostsAdapter.HostViewHolder> {

    static class HostViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HostViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
        }
    }

    private final LayoutInflater inflater;
    private List<Host> hosts = new ArrayList<>();

    public HostsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setHosts(List<Host> hosts) {
        this.hosts = hosts;
        notifyDataSetChanged();
    }

    /** The host has been put into the list: its row is animated in. */
    public void onHostAdded(Host host) {
        notifyItemInserted(hosts.indexOf(host));
    }

    @Override
    public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HostViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(HostViewHolder holder, int position) {
        holder.title.setText(hosts.get(position).getHeaderText());
    }

    @Override
    public int getItemCount() {
        return hosts.size();
    }
}
