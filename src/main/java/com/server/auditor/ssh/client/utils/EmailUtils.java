/*
 * Checks that the text is not null and matches Android's e-mail pattern in full.
 */
package com.server.auditor.ssh.client.utils;

import android.util.Patterns;

public final class EmailUtils {

    private EmailUtils() {
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
