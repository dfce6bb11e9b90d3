package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * Shows a menu resource as a popup under an anchor view; a picked item goes to the listener.
 */
public class PopupMenuHelper {

    private final Context context;

    public PopupMenuHelper(Context context) {
        this.context = context;
    }

    public void show(int menuResId, View anchor, PopupMenu.OnMenuItemClickListener listener) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        popupMenu.inflate(menuResId);
        popupMenu.setOnMenuItemClickListener(listener);
        popupMenu.show();
    }
}
