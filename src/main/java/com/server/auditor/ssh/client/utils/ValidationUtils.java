package com.server.auditor.ssh.client.utils;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.utils.binaries.BinaryInstaller;

import java.io.File;

/** Whether the local shell can be run, and getting it ready. */
public final class ValidationUtils {

    private ValidationUtils() {
    }

    /** The bundled shell is installed and may be run. */
    public static boolean hasAccess(Context context) {
        return new File(BinaryInstaller.getBinPath(context, "bash_bin")).canExecute();
    }

    /** A local terminal can start: the bundled shell, or else the system's shell, may be run. */
    public static boolean isLocalTerminalAvailable(Context context) {
        return hasAccess(context) || new File("/system/bin/sh").canExecute() || new File("/bin/sh").canExecute();
    }

    /**
     * Installs the bundled shell, then answers the fragment's onRequestPermissionsResult with the
     * request code, as a granted request would.
     */
    public static void requestAccess(Fragment fragment, int requestCode) {
        BinaryInstaller.installBashIfNeeded(fragment.requireContext());
        fragment.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
    }
}
