/*
 * Reads the stored account user type from preferences, giving an empty string when no value is
 * saved.
 */
package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.app.TermiusStorage

internal class LoadUserTypeCoroutine {

    fun execute(): String? {
        return TermiusStorage.getInstance().preferences.getString("key_account_user_type", "")
    }

}
