/*
 * Stateless singleton dialog listener: each button press is passed, with the dialog and the
 * pressed button's index, to the static SnippetActionHandler.onDialogClick.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public static final DialogClickListener INSTANCE;
    
    static {
        INSTANCE = new DialogClickListener();
    }
    
    /**
     * The private constructor keeps INSTANCE the only instance.
     */
    private DialogClickListener() {
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        SnippetListAdapter.SnippetActionHandler.onDialogClick(dialogInterface, n);
    }
}
