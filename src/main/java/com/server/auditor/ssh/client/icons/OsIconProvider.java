package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.OsModelType;

/** The icons of list rows: a host (active or without sessions), the local terminal, a group. */
public enum OsIconProvider {
    HOST(R.drawable.ic_os_host, R.drawable.ic_os_host_inactive),
    LOCAL(R.drawable.ic_os_local, R.drawable.ic_os_host_inactive),
    GROUP(R.drawable.ic_os_group, R.drawable.ic_os_group);

    private final int iconResId;
    private final int inactiveIconResId;

    OsIconProvider(int iconResId, int inactiveIconResId) {
        this.iconResId = iconResId;
        this.inactiveIconResId = inactiveIconResId;
    }

    public static OsIconProvider fromOsModelType(OsModelType type) {
        return type == OsModelType.local ? LOCAL : HOST;
    }

    public Drawable getIcon(Context context) {
        return ContextCompat.getDrawable(context, iconResId);
    }

    public Drawable getInactiveIcon(Context context) {
        return ContextCompat.getDrawable(context, inactiveIconResId);
    }
}
