/*
 * Base for single-choice pickers of saved items. A subclass supplies the rows through loadItems,
 * and onCreateView shows them in a list with an empty view. A tap passes the tapped row's object
 * to the listener given to setSelectListener. That listener must be set before any row can be
 * tapped, because the click handler calls it directly.
 */
package com.server.auditor.ssh.client.fragments.pickers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.ConnectionListener;
import com.server.auditor.ssh.client.settings.terminal.ItemPickerFragment;
import com.server.auditor.ssh.client.ui.layout.FragmentWithBg;

import java.util.List;

/**
 * A list of saved items to pick one from; the pick goes to the select listener, which closes the
 * picker.
 */
public abstract class PickerFragment extends FragmentWithBg implements ConnectionListener {
    private ItemPickerFragment.SelectionListener<Object> selectListener;

    protected abstract List<Object> loadItems();

    public void setSelectListener(ItemPickerFragment.SelectionListener<Object> selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.manager_dialog, container, false);
        ListView listView = root.findViewById(R.id.listViewWithItems);
        // The one list object backs both the adapter and the click handler, so a tap's position
        // indexes the very row that was drawn.
        List<Object> items = loadItems();
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, items));
        listView.setEmptyView(root.findViewById(R.id.emptyView));
        listView.setOnItemClickListener(new PickClickListener(items));
        // The inflated layout goes through the base class's wrapper, and the wrapped view is what
        // the fragment returns.
        return wrapWithBackground(root);
    }

    private class PickClickListener implements AdapterView.OnItemClickListener {
        private final List<Object> items;

        PickClickListener(List<Object> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectListener.select(items.get(position));
        }
    }
}
