package com.server.auditor.ssh.client.knocking

import com.server.auditor.ssh.client.knocking.KnockType.Pause
import com.server.auditor.ssh.client.knocking.KnockType.TCP
import com.server.auditor.ssh.client.knocking.KnockType.UDP
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay

internal suspend fun PortKnocker.knockSequence(
    sequence: Array<KnockPort>,
    executed: AtomicInteger,
    sequenceSize: Int
) {
    try {
        ports@ for (port in sequence) {
            when (port.knockType) {
                Pause -> delay(port.delay)
                TCP -> knockTcp(host, port.delay)
                UDP -> knockUdp(host, port.delay)
                else -> {
                    unexpectedKnockType(this)
                    // an unknown type is not reported as executed
                    continue@ports
                }
            }
            knockPortResult(port, this, executed, sequenceSize)
        }
    } catch (e: IOException) {
        // An IOException skips the remaining ports, and this call is made without switching to the
        // main thread.
        callback.onError(e)
    }
    // Completion fires only if every port was counted, so an unknown type or an IOException
    // suppresses it.
    if (executed.get() == sequenceSize) {
        knockCompleted(this)
    }
}
