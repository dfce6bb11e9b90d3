/*
 * Puts each emitted status string directly into the status TextView. There is no empty check and
 * visibility is never changed, so a null or empty value just blanks the text.
 */
package com.server.auditor.ssh.client.history;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;

final class StatusObserver implements Observer<String> {

    final HistoryDetailsFragment owner;

    StatusObserver(HistoryDetailsFragment historyDetailsFragment) {
        this.owner = historyDetailsFragment;
    }

    @Override
    public final void onChanged(String str) {
        TextView textView = (TextView) this.owner.findCachedView(R.id.status_value);
        textView.setText(str);
    }
}
