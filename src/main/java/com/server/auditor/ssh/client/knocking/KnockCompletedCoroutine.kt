package com.server.auditor.ssh.client.knocking

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun knockCompleted(knocker: PortKnocker) {
    // Switches to the main thread before calling onFinished.
    withContext(Dispatchers.Main) {
        knocker.callback.onFinished()
    }
}
