/*
 * Adds one token to a TokenCompleteTextView when run, reading and changing the view's shared
 * state: its object list, duplicate rule, hint flag, prefix and span watcher. The token text is
 * turned into a spannable and placed in the editable text. An image span for the object is laid
 * over it, the watcher is told of new objects, and the cursor moves to the end.
 */
package com.server.auditor.ssh.client.widget;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
    Simple Runnable that holds onto its view and the object and text to be inserted
 */
class AddTokenSpanRunnable implements Runnable {

    final TokenCompleteTextView tokenView;
    final Object tokenObject;
    final CharSequence tokenText;

    AddTokenSpanRunnable(TokenCompleteTextView view, Object object, CharSequence text) {
        tokenView = view;
        tokenObject = object;
        tokenText = text;
    }

    @Override
    public void run() {
        // A null object adds nothing and leaves the text unchanged.
        if (tokenObject == null)
            return;

        // Skip objects that are already present unless duplicates are allowed
        if (!tokenView.allowDuplicates && tokenView.objects.contains(tokenObject))
            return;

        SpannableStringBuilder ssb = tokenView.buildSpannableForText(tokenText);

        TokenCompleteTextView.TokenImageSpan tokenSpan = tokenView.buildSpanForObject(tokenObject);
        Editable text = tokenView.getText();

        if (text != null) {
            int offset = text.length();
            // While the hint shows, the token goes straight after the prefix, so it lands before
            // the hint text rather than after it.
            if (tokenView.hintVisible) {
                offset = tokenView.prefix.length();
                text.insert(offset, ssb);
            } else {
                text.append(ssb);
            }

            // The end index leaves out the last character of the built text; for example, six
            // characters inserted at offset 10 get a span over 10 to 15 exclusive, so character 15
            // stays outside the span.
            text.setSpan(tokenSpan, offset, offset + ssb.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // When duplicates are allowed and the object is already listed, the span is added but
            // the watcher is not called again.
            if (!tokenView.objects.contains(tokenObject)) {
                tokenView.spanWatcher.onSpanAdded(text, tokenSpan, offset, offset + ssb.length() - 1);
            }
            tokenView.setSelection(text.length());
        }
    }
}
