package com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard;

import android.content.Context;

/** Keys drawn by an icon; they take the plain colours. */
class IconKeyResourceHolder extends KeyTextView.ResourceHolder {

    IconKeyResourceHolder(Context context, String themeName, String key) {
        super(context, themeName);
    }
}
