/*
 * Runs after a key has been stored. If the key store now reports keys, it clears the activity's
 * pending key-request flag and asks the app's sync service helper for the user profile. If there
 * are no keys, it does nothing.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.crypto.SecretKeyStore;
import com.server.auditor.ssh.client.crypto.keys.KeyStoredListener;

class DrawerKeyStoredCallback
        implements KeyStoredListener
{
    final SshNavigationDrawerActivity activity;
    final SecretKeyStore keyChecker;

    DrawerKeyStoredCallback(SshNavigationDrawerActivity activity, SecretKeyStore keyChecker)
    {
        this.activity = activity;
        this.keyChecker = keyChecker;
    }

    @Override
    public void onKeyStored()
    {
        if (keyChecker.hasKeys())
        {
            SshNavigationDrawerActivity drawerActivity = activity;
            int i = 4 | 0;
            drawerActivity.keyRequestPending = false;
            App.getInstance().getSyncServiceHelper().getUserProfile();
        }
    }
}
