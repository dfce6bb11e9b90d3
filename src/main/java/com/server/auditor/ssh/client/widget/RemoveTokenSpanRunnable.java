/*
 * Removes from a TokenCompleteTextView every token image span whose token equals the held object,
 * through the view's removeSpan.
 */
package com.server.auditor.ssh.client.widget;

import android.text.Editable;

/**
    Simple runnable that holds onto its view and the object whose spans are removed
 */
class RemoveTokenSpanRunnable implements Runnable {
    final TokenCompleteTextView tokenView;
    final Object tokenObject;

    RemoveTokenSpanRunnable(TokenCompleteTextView v, Object o) {
        tokenView = v;
        tokenObject = o;
    }

    @Override
    public void run() {
        Editable text = tokenView.getText();
        if (text == null)
            return;

        // All matching spans are removed, so an object added several times loses every copy.
        TokenCompleteTextView.TokenImageSpan[] spans = text.getSpans(0, text.length(), TokenCompleteTextView.TokenImageSpan.class);
        for (TokenCompleteTextView.TokenImageSpan prevSpan : spans) {
            if (prevSpan.getToken().equals(tokenObject))
                tokenView.removeSpan(prevSpan);
        }
    }
}
