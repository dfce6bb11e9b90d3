package com.server.auditor.ssh.client.navigation

internal class TabActionRunner(private val listener: TrialAnimationCoroutineListener) {

    suspend operator fun invoke() {
        // Looks up the tab by listener.page and runs its action.
        listener.fragment.pageTabs[listener.page].action()
    }

}
