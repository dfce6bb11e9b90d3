/*
 * Makes search words bold, matching them without regard to case, in a builder that it changes in
 * place and returns.
 */
package com.server.auditor.ssh.client.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.Locale;

public final class HighlightUtils {

    private HighlightUtils() {
    }

    /** Makes every occurrence of each word bold, ignoring case, and gives the text back. */
    public static SpannableStringBuilder highlight(String[] words, SpannableStringBuilder text) {
        String lower = text.toString().toLowerCase(Locale.getDefault());
        for (String word : words) {
            // An empty word would be found at every offset and, stepping by its zero length, would
            // never end the loop.
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            String needle = word.toLowerCase(Locale.getDefault());
            // Each search resumes after the end of the previous match, so matches never overlap:
            // "aa" in "aaa" bolds only the first two letters.
            for (int at = lower.indexOf(needle); at >= 0; at = lower.indexOf(needle, at + needle.length())) {
                text.setSpan(new StyleSpan(Typeface.BOLD), at, at + needle.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
