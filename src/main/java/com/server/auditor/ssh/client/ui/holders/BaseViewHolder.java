/*
 * RecyclerView holder for items of type T. Subclasses implement bind, which receives the item and
 * its checked state.
 */
package com.server.auditor.ssh.client.ui.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, boolean isChecked);
}
