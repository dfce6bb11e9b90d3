/*
 * Backs a list of colour schemes in the order of ColorSchemes.NAMES: each row looks up its scheme
 * by name and is painted in that scheme's foreground and background. The bold row follows
 * selectedPosition; setSelectedPosition only stores it, so the caller must notify a data change
 * before rows repaint.
 */
package com.server.auditor.ssh.client.ssh.terminal;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import core.terminal.engine.colors.ColorScheme;
import core.terminal.engine.colors.ColorSchemes;

/** The colour schemes as swatches showing their name in their colours; the selected one in bold. */
public class ColorSchemeAdapter extends BaseAdapter {

    private final Context context;
    private int selectedPosition;

    public ColorSchemeAdapter(Context context, int selectedPosition) {
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return ColorSchemes.NAMES.size();
    }

    @Override
    public Object getItem(int position) {
        return ColorSchemes.NAMES.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay tied to a scheme only while NAMES keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; the cast holds because every row comes from
        // simple_list_item_1, whose root is a TextView.
        TextView swatch = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        ColorScheme scheme = ColorSchemes.findByName(ColorSchemes.NAMES.get(position));
        swatch.setText(scheme.getName());
        swatch.setTextColor(scheme.getForeground());
        swatch.setBackgroundColor(scheme.getBackground());
        // The typeface is set on every row, so a recycled row that was bold goes back to normal.
        swatch.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        return swatch;
    }
}
