/*
 * Key picker built on SelectionFragment. It uses the same recycler padding and empty-title setup
 * as SelectIdentityFragment but with key texts, and it has no add button. Item creation and
 * key-change updates have empty bodies, and both section getters return null. The action-mode and
 * long-click hooks return false, and item taps go to the base class.
 */
package com.server.auditor.ssh.client.identity.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.groups.SelectionCallback;

public class SelectKeyFragment extends SelectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Pixel dimensions are truncated to int, and the left and right sides share the horizontal
        // value.
        int horizontalPadding =(int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        TextView emptyTitle = (TextView) v.findViewById(R.id.empty_title);
        // Guarded because findViewById returns null when the layout has no empty-title view.
        if (emptyTitle != null)
            emptyTitle.setText(R.string.key_select_empty_title);
    }

    @Override
    public int getTitleResId() {
        return R.string.select_key;
    }

    @Override
    protected void onCreateItem() {
    }

    @Override
    protected SelectionAdapter.Section getIdentitiesSection() {
        return null;
    }

    @Override
    protected SelectionAdapter.Section getKeysSection() {
        return null;
    }

    @Override
    protected void onKeysUpdated() {
    }

    @Override
    protected int getEmptyHintResId() {
        return R.string.empty_hint_ssh_keys;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        return false;
    }

    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        super.onItemClick(position, callback);
    }
}
