package com.server.auditor.ssh.client.discovery

import kotlinx.coroutines.delay

internal suspend fun ServiceDiscoveryListener.awaitPendingCompletion(millis: Int) {
    // We wait for unregister (ServiceDiscoveryListener#onStopped)
    // during some time, then remove any left jobs.
    delay(millis.toLong())

    // Stops and cancels whether or not the unregister already completed.
    manager.stopServiceDiscovery()
    manager.job.cancel()
}
