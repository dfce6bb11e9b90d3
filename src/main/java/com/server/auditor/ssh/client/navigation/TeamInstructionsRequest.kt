package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.app.App

internal class TeamInstructionsRequest(private val teamName: String) {

    /**
     * Blocks the calling thread. Returns true only when the server accepts the request, and false
     * on any exception.
     */
    fun execute(): Boolean {
        return try {
            // The request goes to the account server through its stand-in, which refuses it.
            App.getInstance().syncServiceHelper.requestTeamCreationInstructions(teamName)
        } catch (e: Exception) {
            false
        }
    }
}
