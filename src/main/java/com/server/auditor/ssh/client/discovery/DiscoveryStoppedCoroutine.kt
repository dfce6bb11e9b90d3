/*
 * Resolves each found service one at a time, then reports the stop through onStopped.
 */
package com.server.auditor.ssh.client.discovery

import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun ServiceDiscoveryListener.resolveFoundServices() {
    for (entry in manager.foundServices.entries) {
        // Suspends until whatever holds this continuation resumes it, so resolves never overlap.
        suspendCancellableCoroutine<Unit> { continuation ->
            manager.resolveService(entry.value, ServiceResolveListener(continuation, entry, this@resolveFoundServices))
        }
    }
    // All found services are resolved.
    onStopped()
}
