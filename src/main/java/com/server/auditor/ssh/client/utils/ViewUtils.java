/*
 * Recolours toolbar and search-view parts in place: each public method collects the text and
 * drawables involved and passes every drawable to tint, which skips missing icons and mutates
 * before filtering.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

public final class ViewUtils {

    private ViewUtils() {
    }

    /** Gives the toolbar's title, navigation and overflow icons and menu icons one colour. */
    public static void setToolbarElementsColor(Toolbar toolbar, int color) {
        toolbar.setTitleTextColor(color);
        tint(toolbar.getNavigationIcon(), color);
        tint(toolbar.getOverflowIcon(), color);
        Menu menu = toolbar.getMenu();
        // Menu items without an icon give a null drawable, which tint skips.
        for (int i = 0; i < menu.size(); i++) {
            tint(menu.getItem(i).getIcon(), color);
        }
    }

    /** Gives a search view's text, hint and icons one colour. */
    public static void applyColor(SearchView searchView, int color) {
        EditText text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        text.setTextColor(color);
        text.setHintTextColor(color);
        int[] icons = {androidx.appcompat.R.id.search_button, androidx.appcompat.R.id.search_close_btn};
        for (int id : icons) {
            ImageView icon = searchView.findViewById(id);
            tint(icon.getDrawable(), color);
        }
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate keeps the filter from reaching other views that share the same drawable
            // state, and SRC_ATOP keeps the icon's shape and alpha while replacing its colour.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
