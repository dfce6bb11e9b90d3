/*
 * Shows a picker of the charsets the running Java platform supports. setup must be called first:
 * it loads the names from Charset.availableCharsets, stores the callback and remembers the current
 * choice. onCreateView then checks the current charset's row and adds a header showing the current
 * and default charsets, with a button that reverts to the default. Its own click listener replaces
 * the base class listener, and choosing the default by row or by button is reported as null.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CharsetPicker extends ItemPickerFragment<String> {
    /**
     * Null or empty means "use defaultCharset"; onCreateView swaps in the default before the
     * header reads this field, so createHeaderView always gets a non-null value.
     */
    private String currentCharset = null;

    String defaultCharset = "UTF-8";

    public CharsetPicker() {
    }

    private View createHeaderView(Context p) {
        View header = View.inflate(p, R.layout.charset_header, null);

        View defaultBtn = header.findViewById(R.id.buttonDefaultCharset);
        defaultBtn.setOnClickListener(new DefaultCharsetClickListener(this));

        TextView currentTV = (TextView) header.findViewById(R.id.currentCharsetTV);
        currentTV.setText(currentCharset);

        TextView defaultTV = (TextView) header.findViewById(R.id.defaultCharsetTV);
        defaultTV.setText(defaultCharset);

        // The revert button is disabled when the current charset already is the default.
        if (currentCharset.equals(defaultCharset)) {
            defaultBtn.setEnabled(false);
        } else {
            defaultBtn.setEnabled(true);
        }

        return header;
    }

    @Override
    public int getTitleResId() {
        return R.string.select_charset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Single choice mode is what lets setItemChecked highlight the current row.
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        if (TextUtils.isEmpty(currentCharset)) {
            currentCharset = defaultCharset;
        }

        // This is a linear search by name; if the current charset matches no row, no row is
        // checked and the list keeps its initial position.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(currentCharset)) {
                getListView().setSelection(i);
                getListView().setItemChecked(i, true);
                break;
            }
        }

        // createHeaderView needs a Context, which is taken from the created view.
        if (v != null) {
            getAdditionalPanel().addView(createHeaderView(v.getContext()));
        }
        // This is set after super.onCreateView, so it replaces the ListItemClickListener the base
        // class installed and the null-for-default mapping applies to taps.
        getListView().setOnItemClickListener(new CharsetItemClickListener(this));
        return v;
    }

    public void setup(String current, SelectionListener<String> listener) {
        // availableCharsets returns a sorted map keyed by canonical name, so the list shows the
        // names in that sorted order.
        Map<String, Charset> charsetMap = Charset.availableCharsets();

        setSelectionCallback(listener);

        List<String> itemList = new ArrayList<String>(charsetMap.keySet().size());
        itemList.addAll(charsetMap.keySet());

        setItems(itemList);
        // The value is stored as given; the empty-to-default swap waits until onCreateView, so
        // setDefaultCharset still takes effect if it is called after setup.
        currentCharset = current;
    }

    public void setDefaultCharset(String charset) {
        defaultCharset = charset;
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, items);
    }
}
