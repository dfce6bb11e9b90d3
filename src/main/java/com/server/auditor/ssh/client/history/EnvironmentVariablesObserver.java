/*
 * Drives the environment variables row from each emitted string. A null or empty value hides the
 * whole layout; any other value shows the layout and writes the text into the value view.
 */
package com.server.auditor.ssh.client.history;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;

final class EnvironmentVariablesObserver implements Observer<String> {

    final HistoryDetailsFragment owner;

    EnvironmentVariablesObserver(HistoryDetailsFragment historyDetailsFragment) {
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
            LinearLayout linearLayout = (LinearLayout) this.owner.findCachedView(R.id.environment_variables_layout);
            // 8 is View.GONE, which removes the row from layout entirely; 0 below is View.VISIBLE.
            linearLayout.setVisibility(8);
            return;
        }
        LinearLayout linearLayout2 = (LinearLayout) this.owner.findCachedView(R.id.environment_variables_layout);
        linearLayout2.setVisibility(0);
        TextView textView = (TextView) this.owner.findCachedView(R.id.environment_variables_value);
        textView.setText(str);
    }
}
