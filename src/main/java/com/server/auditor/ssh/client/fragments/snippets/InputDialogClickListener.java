/*
 * Passes confirmation clicks from an input dialog to its SnippetActionHandler. It captures the
 * input field and the list position when built, then hands them over with the dialog and the
 * button id on each click.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.DialogInterface;

import com.rengwuxian.materialedittext.MaterialEditText;

public final class InputDialogClickListener implements DialogInterface.OnClickListener {
    private final SnippetListAdapter.SnippetActionHandler fragment;
    private final MaterialEditText input;
    private final int position;

    public InputDialogClickListener(SnippetListAdapter.SnippetActionHandler fragment, MaterialEditText input, int position) {
        this.fragment = fragment;
        this.input = input;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.onInputDialogConfirm(input, position, dialog, which);
    }
}
