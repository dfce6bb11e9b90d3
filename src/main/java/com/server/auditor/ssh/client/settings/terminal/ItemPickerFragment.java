/*
 * Serves as the base for full-screen list pickers shown in content_frame. show puts the picker on
 * the back stack, subclasses supply an adapter over the shared items list, and a tap hands the
 * item to selectionCallback and pops back. onCreateView inflates the manager_dialog layout, builds
 * the adapter and posts FlagHolder(false) on the event bus, while onDestroyView posts
 * FlagHolder(true). setItems works before the view exists because it updates items in place, and
 * the adapter created later reads that list.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.ui.layout.FragmentWithBg;
import com.server.auditor.ssh.client.utils.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemPickerFragment<T> extends FragmentWithBg implements ConnectionListener {
    /**
     * Package-visible for ListItemClickListener; it stays null until onCreateView runs
     * createAdapter.
     */
    BaseAdapter adapter;
    private ViewGroup additionalPanelFrame;
    private ListView listView;
    private TextView emptyView;
    /**
     * Must be set before the user can tap a row, because the click listeners call it without a
     * null check.
     */
    protected SelectionListener<T> selectionCallback;

    /**
     * The list is final and only changed in place, so an adapter built over it sees every setItems
     * change.
     */
    protected final List<T> items = new ArrayList<T>();

    public interface SelectionListener<T> {
        void select(T item);
    }

    public ItemPickerFragment() {
    }

    /**
     * Инициализаруем list view
     */
    private ListView initListView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.listViewWithItems);
        emptyView = (TextView) view.findViewById(R.id.emptyView);
        listView.setDividerHeight(0);
        return listView;
    }

    /**
     * Makes the panel visible as a side effect, so call it only when adding content to the panel.
     */
    protected ViewGroup getAdditionalPanel() {
        additionalPanelFrame.setVisibility(View.VISIBLE);
        return additionalPanelFrame;
    }

    protected ListView getListView() {
        return listView;
    }

    protected abstract BaseAdapter createAdapter();

    /**
     * выставляем адаптер
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = View.inflate(getActivity(), R.layout.manager_dialog, null);

        additionalPanelFrame = (ViewGroup) root.findViewById(R.id.additional_panel_frame);
        listView = initListView(root);
        // createAdapter runs inside super.onCreateView, before a subclass's own onCreateView body
        // continues, so it can't rely on view fields the subclass sets afterwards.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        // This is the default tap handler; a subclass may replace it after super.onCreateView, as
        // CharsetPicker does.
        listView.setOnItemClickListener(new ListItemClickListener(this));
        // FlagHolder(false) here is balanced by FlagHolder(true) in onDestroyView. Keep the two paired.
        EventBus.getInstance().post(new FlagHolder(false));
        return wrapWithBackground(root);
    }

    public void show(FragmentManager fragmentManager) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content_frame, this);
        // The entry has no name; hide pops the top entry, which is this transaction while the
        // picker is on top.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void setSelectionCallback(SelectionListener<T> selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    /**
     * храним айтемы в листе
     */
    public void setItems(List<T> items) {
        // Copies into the shared list instead of replacing it; passing this.items itself would
        // clear it before addAll and leave it empty.
        this.items.clear();
        this.items.addAll(items);
        // Before onCreateView the adapter is null, and the new items are picked up when
        // createAdapter builds over the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void hide(FragmentManager fragmentManager) {
        fragmentManager.popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getInstance().post(new FlagHolder(true));
    }
}
