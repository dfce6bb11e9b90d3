/*
 * Writes each emitted alias into the alias TextView, which it finds through the fragment's view
 * cache. Unlike the other detail observers, it never hides its row, even when the value is empty.
 */
package com.server.auditor.ssh.client.history;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.server.auditor.ssh.client.R;

final class AliasObserver implements Observer<CharSequence> {

    final HistoryDetailsFragment owner;

    AliasObserver(HistoryDetailsFragment historyDetailsFragment) {
        this.owner = historyDetailsFragment;
    }

    @Override
    public final void onChanged(CharSequence charSequence) {
        TextView textView = (TextView) this.owner.findCachedView(R.id.alias_value);
        textView.setText(charSequence);
    }
}
