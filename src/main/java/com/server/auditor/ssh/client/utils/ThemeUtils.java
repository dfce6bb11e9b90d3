/*
 * Applies the app's theme, whose id is 0, 1 or 2 (named White, Dark and Black by getThemeName), to
 * styles, text colors and menu tints. Most helpers read the current id from TermiusStorage on each
 * call. applyTheme and getThemeName take the id as a parameter instead.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;

public class ThemeUtils {

    public static int getThemeAttributeValue(Context context, int attr) {
        if (context == null) {
            return 0;
        }
        TypedValue typedValue = new TypedValue();
        // resolveRefs true follows references to the final value; an unresolved attribute leaves
        // data at 0, the same result as a null context.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public static String getThemeName(int themeInt) {
        switch (themeInt) {
            case 0:
                return "White";
            case 1:
                return "Dark";
            case 2:
                return "Black";
            default:
                return "Unknown";
        }
    }

    public static void setThemedTextColor(Context context, TextView textView) {
        // An id other than 0, 1 or 2 leaves the text color unchanged.
        switch (TermiusStorage.getInstance().getThemeId()) {
            case 0:
                textView.setTextColor(ContextCompat.getColor(context, R.color.primary_light_b58));
                break;
            case 1:
                textView.setTextColor(ContextCompat.getColor(context, R.color.primary_light_b66));
                break;
            case 2:
                textView.setTextColor(ContextCompat.getColor(context, R.color.white_alpha_54));

                break;
        }
    }

    public static void tintMenuItems(Menu menu, boolean isContainer) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            // The unsynced_data item is skipped, so its icon keeps its own color.
            if (menuItem.getItemId() == R.id.unsynced_data) {
                continue;
            }
            tintMenuItemIcon(menuItem, isContainer);
        }
    }

    /**
     * Expects an item with an icon, since getIcon() is used without a null check. Disabled items
     * get a gray icon and title; enabled ones get black on theme 0 and white on any other id.
     */
    public static void tintMenuItemByEnabled(MenuItem item) {

        if (!item.isEnabled()) {
            //Dim color
            item.getIcon().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            SpannableString spannableString = new SpannableString(item.getTitle());
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), 0, spannableString.length(), 0);
            item.setTitle(spannableString);
        } else {

            int color = TermiusStorage.getInstance()
                    .getThemeId() == 0 ? Color.BLACK : Color.WHITE;

            item.getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            SpannableString spannableString = new SpannableString(item.getTitle());
            spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
            item.setTitle(spannableString);
        }
    }

    public static void tintMenuItemIcon(MenuItem menuItem, boolean isContainer) {
        Drawable drawable = menuItem.getIcon();
        if (drawable == null) {
            return;
        }
        // Any id other than 0, 1 or 2 leaves the icon as it is; an item without an icon returned
        // above.
        switch (TermiusStorage.getInstance().getThemeId()) {
            case 0:
                if (isContainer) {
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                } else {
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                }
                break;
            case 1:
            case 2:
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                break;
        }
    }

    public static void applyTheme(Context context, int theme) {
        // Every id other than 0 and 1, unknown ones included, gets the Black style, though
        // getThemeName calls them "Unknown"; setTheme only affects views inflated after it.
        if (theme == 0) {
            context.setTheme(R.style.TermiusWhite);
        } else if (theme == 1) {
            context.setTheme(R.style.TermiusDark);
        } else {
            context.setTheme(R.style.TermiusBlack);
        }
    }
}
