/*
 * Builds Snackbars that all take their action colour from the activity's theme; the resource-id
 * overload only resolves its string and passes it to the text overload.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/** Snackbars in the app's style: on the given view, with the theme's action colour. */
public final class SnackbarFactory {

    private SnackbarFactory() {
    }

    public static Snackbar make(Activity activity, View view, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        // The colour is resolved against this activity's theme, so the tint follows whichever
        // theme it runs under.
        snackbar.setActionTextColor(ThemeUtils.getThemeAttributeValue(activity,
                com.server.auditor.ssh.client.R.attr.mainActiveColor));
        return snackbar;
    }

    public static Snackbar make(Activity activity, View view, int textResId, int duration) {
        return make(activity, view, activity.getString(textResId), duration);
    }
}
