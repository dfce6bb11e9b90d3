package com.server.auditor.ssh.client.discovery

import kotlinx.coroutines.delay

internal suspend fun ServiceDiscoveryListener.awaitPendingCompletion(millis: Int) {
    // We wait for unregister (ServiceDiscoveryListener#onStopped)
    // during some time, then stop discovery; onDiscoveryStopped then cancels what is left and
    // resolves what was found in the session scope, so that scope is not cancelled here.
    delay(millis.toLong())

    // Stops whether or not the unregister already completed.
    manager.stopServiceDiscovery()
}
