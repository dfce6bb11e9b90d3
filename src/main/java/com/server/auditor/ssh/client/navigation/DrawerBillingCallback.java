/*
 * Applies the result of the key prompt to fields of the drawer activity. Cancelling clears both
 * the prompt and the pending-request flag. Dismissing closes the prompt and clears it. Accepting
 * marks a key as entered and passes both strings to makeKeys.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.crypto.listeners.DrawerCallback;

class DrawerBillingCallback
        implements DrawerCallback
{
    final SshNavigationDrawerActivity activity;

    DrawerBillingCallback(SshNavigationDrawerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCancelled()
    {
        activity.keyPrompt = null;
        activity.keyRequestPending = false;
    }

    @Override
    public void onDialogDismissed()
    {
        // keyPrompt must be non-null when this runs, because dismiss is called on it directly.
        activity.keyPrompt.dismiss();
        activity.keyPrompt = null;
    }

    @Override
    public void onKeyAccepted(String first, String second)
    {
        activity.keyEntered = true;
        activity.makeKeys(first, second);
    }
}
