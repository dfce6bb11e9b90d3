package com.server.auditor.ssh.client.history;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;

final class RelativeDateObserver implements Observer<String> {

    final HistoryDetailsFragment owner;

    RelativeDateObserver(HistoryDetailsFragment historyDetailsFragment) {
        this.owner = historyDetailsFragment;
    }

    @Override
    public final void onChanged(String str) {
        boolean isEmpty;
        // A null or empty value hides the whole relative date row.
        if (str == null || str.length() == 0) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }
        if (isEmpty) {
            LinearLayout linearLayout = (LinearLayout) this.owner.findCachedView(R.id.relative_date_layout);
            // View.GONE, so the row takes no space; the earlier text stays set.
            linearLayout.setVisibility(8);
            return;
        }
        LinearLayout linearLayout2 = (LinearLayout) this.owner.findCachedView(R.id.relative_date_layout);
        // View.VISIBLE.
        linearLayout2.setVisibility(0);
        TextView textView = (TextView) this.owner.findCachedView(R.id.relative_date_value);
        textView.setText(str);
    }
}
