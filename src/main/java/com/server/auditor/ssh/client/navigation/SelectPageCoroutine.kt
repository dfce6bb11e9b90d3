package com.server.auditor.ssh.client.navigation

internal class SelectPageCoroutine(private val listener: PageChangeAnimatorListener) {

    fun execute() {
        listener.let {
            // position must be a valid index into pageTabs, otherwise this throws.
            val page = it.fragment.pageTabs[it.position]
            page.action.invoke()
        }
    }

}
