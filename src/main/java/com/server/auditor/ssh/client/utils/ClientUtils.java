package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.net.URI;

public class ClientUtils {
    /**
     * Returns application version name or empty string.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return "";
        }
    }

    /**
     * Returns string with masked bullets instead of symbols.
     */
    public static String maskText(String text) {
        if (text == null) {
            return null;
        } else {
            // Every character, line breaks included, becomes one bullet, so "abc" becomes three
            // bullets and "" stays empty.
            return text.replaceAll("(?s).", "\u2022");
        }
    }

    /**
     * Forms address as [user@]host[:port].
     */
    public static String formatHostAddress(
            String host,
            String user,
            Integer port
    ) {
        // Null, 22 and anything below 1 (URI.getPort() gives -1 when there is none) count as the
        // default port and are left out: ("u", "h", 22) gives "u@h", while ("u", "h", 2222) gives
        // "u@h:2222" and ("", "h", 2222) gives "h:2222".
        if (port == null || port == 22 || port < 1) {
            if (TextUtils.isEmpty(user)) {
                return host;
            } else {
                return String.format("%s@%s", user, host);
            }
        } else {
            if (TextUtils.isEmpty(user)) {
                return String.format("%s:%d", host, port);
            } else {
                return String.format("%s@%s:%d", user, host, port);
            }
        }
    }

    public static String formatUriAddress(
            URI uri
    ) {
        return formatHostAddress(uri.getHost(), uri.getUserInfo(), uri.getPort());
    }

    /*
    ** Convenience utility for concise handling of null String values.
    */
    public static String nullToEmpty(String s) {
        return (s == null ? "" : s);
    }

    public static void hideSoftKeyboard(Context context){
        InputMethodManager imm;
        imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // toggleSoftInput flips the current state, so the result depends on whether the keyboard
        // is already showing.
        if(imm != null)
            imm.toggleSoftInput(0, 0);
    }

    public static void showSoftKeyboard(Context context){
        InputMethodManager imm;

        imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
        if(imm != null)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network reports false, as does one that exists but is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
