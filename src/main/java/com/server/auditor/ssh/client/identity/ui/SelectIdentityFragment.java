/*
 * Identity picker built on SelectionFragment. It adds recycler padding, identity empty-state texts
 * and a title. It also sets up a floating add button that puts a new IdentityEditFragment into the
 * content frame and adds it to the back stack. The creation, edit, duplicate, delete and search
 * hooks here have empty bodies. Both section getters return null, and the action-mode and
 * long-click hooks return false. Item taps go to the base class.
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

import androidx.fragment.app.FragmentTransaction;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.groups.SelectionCallback;

public class SelectIdentityFragment extends SelectionFragment {

    private FloatingActionButton addButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Dimensions are read in pixels and truncated to int, and the horizontal value pads both
        // the left and the right side.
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
        // findViewById can return null when the layout lacks this view, so the text is set only
        // when the view is found.
        if (emptyTitle != null)
            emptyTitle.setText(R.string.identity_select_empty_title);
    }

    @Override
    public int getTitleResId() {
        return R.string.select_identity;
    }

    @Override
    protected void onCreateItem() {
    }

    @Override
    protected void onSearchOpened() {
    }

    @Override
    protected SelectionAdapter.Section getKeysSection() {
        return null;
    }

    @Override
    protected void onDuplicateItem() {
    }

    @Override
    protected void onEditItem() {
    }

    @Override
    protected int getEmptyHintResId() {
        return R.string.empty_hint_ssh_identities;
    }

    @Override
    protected void onSearchClosed() {
    }

    @Override
    protected SelectionAdapter.Section getIdentitiesSection() {
        return null;
    }

    @Override
    protected void onDeleteItems() {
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
        // Returning false from onCreateActionMode cancels the action mode, so no multi-select menu
        // opens on this screen.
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

    @Override
    protected void initViews() {
        super.initViews();
        // The add button is set up after the base views. It is looked up in the activity, not in
        // this fragment's view, so the host layout must contain floating_action_button.
        initAddButton();
    }

    @Override
    protected void showAddButton() {
        addButton.show(true);
    }

    @Override
    protected void hideAddButton() {
        addButton.hide(true);
    }

    protected void initAddButton() {
        addButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        addButton.setOnClickListener(new AddIdentityClickListener(this));
        // Starts hidden without animation, while showAddButton and hideAddButton animate later
        // changes.
        addButton.hide(false);
    }

    public void onAddClick(View view) {
        // Replacing the content frame and adding to the back stack lets Back return here, and
        // IdentityEditFragment also pops the stack after it saves.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, new IdentityEditFragment());
        transaction.addToBackStack((String) null);
        transaction.commit();
    }

}
