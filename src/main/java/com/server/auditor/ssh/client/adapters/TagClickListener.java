package com.server.auditor.ssh.client.adapters;

import android.view.View;

import com.server.auditor.ssh.client.database.models.TagDBModel;

/**
 * Forwards a row click to the adapter, passing the holder and tag captured when the row was bound.
 */
public final class TagClickListener implements View.OnClickListener {

    private final TagAdapter tagAdapter;
    private final TagAdapter.TagViewHolder holder;
    private final TagDBModel tag;

    public TagClickListener(TagAdapter tagAdapter, TagAdapter.TagViewHolder holder, TagDBModel tag) {
        this.tagAdapter = tagAdapter;
        this.holder = holder;
        this.tag = tag;
    }

    @Override
    public void onClick(View view) {
        tagAdapter.onTagClicked(holder, tag, view);
    }
}
