/*
 * Runs a PortKnocker's rules in order on the caller's dispatcher: a Pause waits its value in
 * milliseconds, while TCP and UDP knock host on that port. Each handled rule bumps the shared
 * executed counter through knockPortResult, and knockCompleted fires only if the count reaches
 * sequenceSize.
 */
package com.server.auditor.ssh.client.knocking

import com.server.auditor.ssh.client.knocking.ExecutionResult.Pause
import com.server.auditor.ssh.client.knocking.ExecutionResult.TCP
import com.server.auditor.ssh.client.knocking.ExecutionResult.UDP
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun PortKnocker.knockSequence(
    sequence: Array<KnockRule>,
    executed: AtomicInteger,
    sequenceSize: Int
) {
    try {
        ports@ for (port in sequence) {
            when (port.type) {
                Pause -> delay(port.value.toLong())
                TCP -> knockTcp(host, port.value)
                UDP -> knockUdp(host, port.value)
                else -> {
                    unexpectedKnockType(this)
                    // an unknown type is not reported as executed
                    continue@ports
                }
            }
            knockPortResult(port, this, executed, sequenceSize)
        }
    } catch (e: IOException) {
        // An IOException skips the remaining ports; the error is reported on the main thread.
        withContext(Dispatchers.Main) { callback.onError(e) }
    }
    // An unknown type or an IOException leaves the count short, for example 2 of 3 rules, so
    // onFinished is not called.
    if (executed.get() == sequenceSize) {
        knockCompleted(this)
    }
}
