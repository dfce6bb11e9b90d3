/*
 * fromOsModelType picks a constant from a host's OS type, and the row then asks that constant for
 * its active or inactive icon. Both getters load the base drawable through ContextCompat on every
 * call and, when the constant has a sign, stack it in a LayerDrawable. A sign id of 0 means no
 * sign, and the plain drawable is then returned.
 */
package com.server.auditor.ssh.client.icons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.OsModelType;

/**
 * The icons of list rows: a host (active or without sessions; with its OS's sign when it is
 * known), the local terminal, a group.
 */
public enum OsIconProvider {
    /**
     * A sign id of 0 marks a constant without an OS sign, as for HOST, LOCAL and GROUP.
     */
    HOST(R.drawable.ic_os_host, R.drawable.ic_os_host_inactive, 0),
    LOCAL(R.drawable.ic_os_local, R.drawable.ic_os_host_inactive, 0),
    /**
     * The same drawable for both states, so a group looks the same active or not.
     */
    GROUP(R.drawable.ic_os_group, R.drawable.ic_os_group, 0),
    LINUX(R.drawable.ic_os_host, R.drawable.ic_os_host_inactive, R.drawable.ic_os_linux),
    MACOS(R.drawable.ic_os_host, R.drawable.ic_os_host_inactive, R.drawable.ic_os_macos),
    WINDOWS(R.drawable.ic_os_host, R.drawable.ic_os_host_inactive, R.drawable.ic_os_windows);

    private final int iconResId;
    private final int inactiveIconResId;
    private final int signResId;

    OsIconProvider(int iconResId, int inactiveIconResId, int signResId) {
        this.iconResId = iconResId;
        this.inactiveIconResId = inactiveIconResId;
        this.signResId = signResId;
    }

    public static OsIconProvider fromOsModelType(OsModelType type) {
        // A null type throws NullPointerException from the switch; any type not listed here falls
        // to HOST.
        switch (type) {
            case local:
                return LOCAL;
            case linux:
                return LINUX;
            case macos:
                return MACOS;
            case windows:
                return WINDOWS;
            default:
                return HOST;
        }
    }

    public Drawable getIcon(Context context) {
        return withSign(context, iconResId);
    }

    public Drawable getInactiveIcon(Context context) {
        return withSign(context, inactiveIconResId);
    }

    /** The icon with the OS's sign drawn over it, when it has one. */
    private Drawable withSign(Context context, int resId) {
        // A new drawable per call; in the LayerDrawable the first layer is drawn first, so the
        // sign sits on top of the icon at the same bounds.
        Drawable icon = ContextCompat.getDrawable(context, resId);
        return signResId == 0 ? icon
                : new LayerDrawable(new Drawable[]{icon, ContextCompat.getDrawable(context, signResId)});
    }
}
