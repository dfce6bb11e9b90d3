/*
 * Spinner adapter for HostItem rows. Each time a row is bound it fills the tagged holder with the
 * item's title, its subtitle and a fixed active-host icon.
 */
package com.server.auditor.ssh.client.spinner;

import android.content.Context;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ui.suggestions.bonjour.items.HostItem;
import com.server.auditor.ssh.client.models.viewholders.ItemViewHolder;

public class HostSpinnerAdapter
        extends CardSpinnerAdapter<HostItem> {

    public HostSpinnerAdapter(Context context) {
        super(context);
    }

    @Override
    protected ItemViewHolder getHolder(int position, View convertView) {
        HostItem item = getItem(position);
        ItemViewHolder holder = super.getHolder(position, convertView);

        // The cast selects the String-array overload of getTitle, which receives null here.
        holder.headerText.setText(item.getTitle((String[]) null));
        holder.footerText.setText(item.getSubtitle());
        holder.iconImage.setImageResource(R.drawable.ic_host_active);

        return holder;
    }
}
