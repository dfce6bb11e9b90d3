/*
 * Reports an unknown knock rule type to the callback on the main thread as an
 * IllegalArgumentException.
 */
package com.server.auditor.ssh.client.knocking

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun unexpectedKnockType(knocker: PortKnocker) {
    withContext(Dispatchers.Main) {
        knocker.callback.onError(IllegalArgumentException("Unexpected knocking type"))
    }
}
