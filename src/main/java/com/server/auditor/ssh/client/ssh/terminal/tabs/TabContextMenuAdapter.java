/*
 * Fills a tab's popup menu with plain text rows. Each row's title comes from a fixed string table
 * and is tinted for the theme, and a tap hands the row's position to the callback.
 */
package com.server.auditor.ssh.client.ssh.terminal.tabs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;

/** The rows of a tab's menu, in action order: duplicate, colour scheme, rename, disconnect. */
class TabContextMenuAdapter extends BaseAdapter {

    /**
     * A title's index is the action number the callback sends, so reordering this array changes
     * which action each row runs.
     */
    private static final int[] TITLES = {R.string.tab_menu_duplicate, R.string.chooseColorScheme,
            R.string.tab_menu_rename, R.string.tab_menu_disconnect};

    private final Context context;
    private final String themeName;
    private final TabMenuActionCallback callback;

    TabContextMenuAdapter(Context context, String themeName, TabMenuActionCallback callback) {
        this.context = context;
        this.themeName = themeName;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, which is also the action number.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row can be cast and reused because every row is the same simple_list_item_1
        // TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(TITLES[position]);
        // Only the exact name "Material Light" gets the light text colour; any other name,
        // including null, gets the dark one.
        row.setTextColor(ContextCompat.getColor(context, "Material Light".equals(themeName)
                ? R.color.terminal_tabs_selected_text_color_light_style
                : R.color.terminal_tabs_selected_text_color_dark_style));
        row.setOnClickListener(v -> callback.onActionSelected(position));
        return row;
    }
}
