package com.server.auditor.ssh.client.navigation

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class SelectPageCoroutine(private val listener: PageChangeAnimatorListener) :
    (CoroutineScope, Continuation<Unit>) -> Any? {

    // The coroutine body handed to launch from Java: it runs the page's action.
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        execute()
        return Unit
    }

    fun execute() {
        listener.let {
            // position must be a valid index into pageTabs, otherwise this throws.
            val page = it.fragment.pageTabs[it.position]
            page.action.invoke()
        }
    }

}
