package com.server.auditor.ssh.client.navigation

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal class TabActionRunner(private val listener: TrialAnimationCoroutineListener) :
    (CoroutineScope, Continuation<Unit>) -> Any? {

    // The coroutine body handed to launch from Java: it runs the tab's action.
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        listener.fragment.pageTabs[listener.stage].action()
        return Unit
    }


    suspend operator fun invoke() {
        // Looks up the tab by listener.page and runs its action.
        listener.fragment.pageTabs[listener.stage].action()
    }

}
