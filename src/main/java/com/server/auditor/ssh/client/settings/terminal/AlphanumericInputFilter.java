/*
 * Android input filter that rejects a whole insertion when any of its characters is not a letter
 * or digit, so the field stays unchanged.
 */
package com.server.auditor.ssh.client.settings.terminal;

import android.text.InputFilter;
import android.text.Spanned;

final class AlphanumericInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            final char c = source.charAt(i);
            // Returning an empty result drops the entire inserted chunk, and null keeps it as
            // typed; pasting "ab-c" inserts nothing.
            if (!Character.isLetterOrDigit(c)) {
                return "";
            }
        }
        return null;
    }

}
