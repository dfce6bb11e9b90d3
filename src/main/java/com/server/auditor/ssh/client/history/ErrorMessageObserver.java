/*
 * Drives the error message row from each emitted string. Null or empty hides the layout; otherwise
 * the layout is shown and the message text is placed in its value view.
 */
package com.server.auditor.ssh.client.history;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;

final class ErrorMessageObserver implements Observer<String> {

    final HistoryDetailsFragment owner;

    ErrorMessageObserver(HistoryDetailsFragment historyDetailsFragment) {
        this.owner = historyDetailsFragment;
    }

    @Override
    public final void onChanged(String str) {
        boolean isEmpty;
        if (str == null || str.length() == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        if (isEmpty) {
            LinearLayout linearLayout = (LinearLayout) this.owner.findCachedView(R.id.error_message_layout);
            // View.GONE (8) collapses the row so it takes no space; View.VISIBLE (0) is used below
            // to restore it.
            linearLayout.setVisibility(8);
            return;
        }
        LinearLayout linearLayout2 = (LinearLayout) this.owner.findCachedView(R.id.error_message_layout);
        linearLayout2.setVisibility(0);
        TextView textView = (TextView) this.owner.findCachedView(R.id.error_message_value);
        textView.setText(str);
    }
}
