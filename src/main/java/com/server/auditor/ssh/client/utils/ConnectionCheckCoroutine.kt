package com.server.auditor.ssh.client.utils

import android.content.Context
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The body of ConnectionCheckKt.checkConnectionAsync: checks the network off the main thread and
 * hands the result to the callback on the main thread.
 */
class ConnectionCheckCoroutine(
    private val context: Context,
    private val callback: (Boolean) -> Unit,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val available = ClientUtils.isNetworkAvailable(context)
        withContext(Dispatchers.Main) { callback(available) }
    }
}
