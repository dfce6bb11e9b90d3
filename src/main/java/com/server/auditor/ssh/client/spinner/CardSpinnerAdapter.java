/*
 * Base adapter for card-style spinner rows backed by a private list. getView reuses a row only if
 * it already carries a holder tag. Otherwise createView inflates the card layout and tags it with
 * a DetailedItemViewHolder. getHolder is the hook subclasses override to fill that holder for a
 * position.
 */
package com.server.auditor.ssh.client.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.viewholders.DetailedItemViewHolder;
import com.server.auditor.ssh.client.models.viewholders.ItemHolder;
import com.server.auditor.ssh.client.models.viewholders.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CardSpinnerAdapter<T> extends BaseAdapter {

    protected final LayoutInflater inflater;

    private List<T> items = new ArrayList<T>();

    public CardSpinnerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns 0 for every item, so all getItemId results are equal unless a subclass overrides
     * this.
     */
    protected long getItemKey(T item) {
        return 0;
    }

    protected View createView(final LayoutInflater inflater, final ViewGroup parent) {
        View convertView = inflater.inflate(R.layout.spinner_card_item, parent, false);

        ItemHolder holder = new DetailedItemViewHolder();
        holder.headerText = (TextView) convertView.findViewById(R.id.header_text);
        holder.footerText = (TextView) convertView.findViewById(R.id.footer_text);
        holder.additionalInfoText = (TextView) convertView.findViewById(R.id.additional_clickable_info);
        holder.iconImage = (ImageView) convertView.findViewById(R.id.icon_image);
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * The base version returns the existing tag, which createView set to a DetailedItemViewHolder,
     * cast here to ItemViewHolder.
     */
    protected ItemViewHolder getHolder(int position, View convertView) {
        return (ItemViewHolder) convertView.getTag();
    }

    /**
     * Copies the items into the internal list, so later changes to the argument are not seen. The
     * caller must notify the adapter.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItemKey(items.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Inflate layout
        View view = convertView;
        // A recycled view without a tag is rebuilt rather than cast, which would fail on a null
        // tag.
        if (view == null || view.getTag() == null) {
            view = createView(inflater, parent);
        }
        // Re-tags the row with whatever getHolder returns, so an override may substitute its own
        // holder.
        view.setTag(getHolder(position, view));
        return view;
    }
}
