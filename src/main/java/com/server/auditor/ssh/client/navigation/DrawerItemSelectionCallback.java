/*
 * Turns a selection by local id into an edit action. The activity's matching database adapter
 * loads the port-knocking or snippet model, and the activity's selectionHandler is asked to edit
 * it.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.snippets.ItemSelectionListener;

class DrawerItemSelectionCallback
        extends ItemSelectionListener
{
    final SshNavigationDrawerActivity activity;

    DrawerItemSelectionCallback(SshNavigationDrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPortKnockingSelected(long localId)
    {
        // The lookup result is cast to the model type and handed to the handler without a null
        // check.
        PortKnockingDBModel portKnockingModel = (PortKnockingDBModel)activity.portKnockingDbAdapter.getItemByLocalId(localId);
        activity.selectionHandler.editPortKnocking(portKnockingModel);
    }

    @Override
    public void onSnippetSelected(long localId)
    {
        SnippetDBModel snippetModel = (SnippetDBModel)activity.snippetDbAdapter.getItemByLocalId(localId);
        activity.selectionHandler.editSnippet(snippetModel);
    }
}
