/*
 * Receives the host choice from a SnippetTabsFragment and starts running one snippet on
 * SnippetsFragment. Each callback first clears the dialog's listener and then calls
 * startSnippetProcessing once. A direct host pick passes its indices as the last argument with all
 * set to false. A selection change passes the all flag with its indices as the third argument
 * instead.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;

class SnippetSelectionCallback implements SnippetTabsFragment.SelectionListener {

    final SnippetsFragment fragment;
    final SnippetTabsFragment dialog;
    final SnippetItem snippet;

    SnippetSelectionCallback(SnippetsFragment fragment, SnippetTabsFragment dialog, SnippetItem snippet) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.snippet = snippet;
    }

    @Override
    public void onHostsSelected(ArrayList<Integer> indices) {
        // The cast makes the compiler pick the setSelectionListener overload that takes a
        // SelectionListener for the null argument.
        dialog.setSelectionListener((SnippetTabsFragment.SelectionListener) null);
        fragment.startSnippetProcessing(snippet, false, null, indices);
    }

    @Override
    public void onSelectionChanged(boolean all, ArrayList<Integer> indices) {
        dialog.setSelectionListener((SnippetTabsFragment.SelectionListener) null);
        fragment.startSnippetProcessing(snippet, all, indices, null);
    }
}
