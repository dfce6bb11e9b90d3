package com.server.auditor.ssh.client.shortcuts;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.ShortcutsTrainItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored shortcuts, one row each: its keys, a delete button and a handle that starts dragging
 * the row. A drag move puts the item in its new place and gives it an order between its new
 * neighbours' orders, which the screen saves when the row is dropped.
 */
public class ShortcutsAdapter extends RecyclerView.Adapter<ShortcutsAdapter.ShortcutViewHolder> implements ItemMoveListener {
    private final OnShortcutOrderChangeListener orderChangeListener;
    private final OnShortcutDeleteListener deleteListener;
    private List<ShortcutsTrainItem> items = new ArrayList<>();

    public ShortcutsAdapter(OnShortcutOrderChangeListener orderChangeListener, OnShortcutDeleteListener deleteListener) {
        this.orderChangeListener = orderChangeListener;
        this.deleteListener = deleteListener;
    }

    /**
     * The list itself is kept, so changes the caller makes to it show after a notify.
     */
    public void setItems(List<ShortcutsTrainItem> items) {
        this.items = items;
    }

    public List<ShortcutsTrainItem> getItems() {
        return items;
    }

    public ShortcutsTrainItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shortcut_item, parent, false);
        return new ShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShortcutViewHolder holder, int position) {
        holder.keys.setText(TextUtils.join("  ", getItem(position).getShortcuts()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The first item goes 100 below its new next one, the last 100 above its new previous one, any
     * other halfway between its neighbours.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        ShortcutsTrainItem item = items.remove(fromPosition);
        items.add(toPosition, item);
        if (items.size() > 1) {
            if (toPosition == 0) {
                item.setOrder(items.get(1).getOrder() - 100.0D);
            } else if (toPosition == items.size() - 1) {
                item.setOrder(items.get(toPosition - 1).getOrder() + 100.0D);
            } else {
                double previous = items.get(toPosition - 1).getOrder();
                item.setOrder((items.get(toPosition + 1).getOrder() - previous) / 2.0D + previous);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * A shortcut row; its handle starts the drag as it is touched.
     */
    class ShortcutViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener {
        final TextView keys;

        ShortcutViewHolder(View itemView) {
            super(itemView);
            keys = itemView.findViewById(R.id.shortcut_keys);
            itemView.findViewById(R.id.shortcut_drag_handle).setOnTouchListener(this);
            itemView.findViewById(R.id.shortcut_delete).setOnClickListener(this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                orderChangeListener.onStartDrag(this);
            }
            return false;
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                deleteListener.onShortcutDelete(position);
            }
        }
    }
}
