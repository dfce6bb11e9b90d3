package com.server.auditor.ssh.client.knocking

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Knocks on a host's ports in the order of its sequence, on a background thread: a TCP knock
 * opens a connection to the port (a refused or unanswered one still counts: the knock is the
 * attempt), a UDP knock sends one empty datagram. The callback hears of it on the main thread.
 */
class PortKnocker(val host: String, val callback: ExecutionCallback) {

    /** Hears of one host's run; each method is called on the main thread. */
    open class ExecutionCallback {
        open fun onStart(job: Job) {}

        open fun onProgress(result: ExecutionResult, knockedCount: Int, totalCount: Int) {}

        open fun onFinished() {}

        open fun onError(throwable: Throwable) {}
    }

    /** Starts knocking the sequence and returns its job, which cancel stops. */
    fun knock(sequence: Array<KnockRule>): Job {
        val job = CoroutineScope(Dispatchers.IO).launch {
            knockSequence(sequence, AtomicInteger(), sequence.size)
        }
        callback.onStart(job)
        return job
    }

    internal fun knockTcp(host: String, port: Int) {
        // An unknown host throws (an IOException), which ends the run with an error.
        val address = InetSocketAddress(InetAddress.getByName(host), port)
        try {
            Socket().use { it.connect(address, CONNECT_TIMEOUT_MS) }
        } catch (e: java.io.IOException) {
            // A closed or filtered port refuses or ignores the knock; it was still sent.
        }
    }

    internal fun knockUdp(host: String, port: Int) {
        DatagramSocket().use { it.send(DatagramPacket(ByteArray(0), 0, InetAddress.getByName(host), port)) }
    }

    private companion object {
        const val CONNECT_TIMEOUT_MS = 1000
    }
}
