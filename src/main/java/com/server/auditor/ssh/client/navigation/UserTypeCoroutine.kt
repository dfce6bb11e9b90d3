/*
 * Reads the account user type from app preferences, passing an empty string as the default when
 * unset.
 */
package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.app.TermiusStorage

internal class UserTypeCoroutine {

    suspend operator fun invoke(): String? {
        return TermiusStorage.getInstance().preferences.getString(
            "key_account_user_type",
            ""
        )
    }
}
