/*
 * Reports one finished knock rule to the callback on the main thread, passing its type, the
 * incremented executed count and the sequence size.
 */
package com.server.auditor.ssh.client.knocking

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun knockPortResult(
    port: KnockRule,
    knocker: PortKnocker,
    executed: AtomicInteger,
    sequenceSize: Int
) {
    withContext(Dispatchers.Main) {
        knocker.callback.onProgress(
            port.type,
            executed.incrementAndGet(),
            sequenceSize
        )
    }
}
