/*
 * Routes taps and secondary actions on suggestion rows to the fragment's item listener, doing
 * nothing when none is set.
 */
package com.server.auditor.ssh.client.suggestions;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.adapter.SuggestionAdapter;
import com.server.auditor.ssh.client.fragments.hosts.suggestions.items.SuggestionItem;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.utils.ValidationUtils;

class SuggestionClickHandler implements SuggestionAdapter.SuggestionListener {

    final SuggestionsFragment fragment;

    SuggestionClickHandler(SuggestionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSuggestionAction(SuggestionItem item) {
        if (fragment.itemListener != null) {
            // Rows under the utilities header get no action, yet the call still returns true
            // because a listener exists.
            if (item.getHeaderResId() != R.string.utilities) {
                fragment.itemListener.onItemAction(item);
            }
            return true;
        }

        return false;
    }

    @Override
    public void onSuggestionChosen(final SuggestionItem item) {
        if (fragment.itemListener != null && fragment.canOpenSuggestion(item)) {
            // A local connection is opened only if the local terminal is available; otherwise the
            // item is kept in pendingLocalTerminal and the fragment's onLocalTerminalUnavailable
            // is called instead.
            if (item.getConnection() != null && item.getConnection().getType() == ConnectionType.local) {
                if (!ValidationUtils.isLocalTerminalAvailable(fragment.getActivity())) {
                    fragment.pendingLocalTerminal.set(item);
                    fragment.onLocalTerminalUnavailable();
                } else {
                    fragment.itemListener.onItemChosen(item);
                }
            } else {
                fragment.itemListener.onItemChosen(item);
            }
        }
    }
}
