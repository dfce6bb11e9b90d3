/*
 * Sends a blocking request for team creation instructions for teamName, authorized with the stored
 * API key. It returns true only for a non-null successful response and false on any exception.
 */
package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper

internal class TeamInstructionsRequest(private val teamName: String) {

    fun execute(): Boolean {
        return try {
            val sync = TermiusStorage.getInstance()
            val restInterface = RetrofitHelper.getAuthSyncRestInterface(sync.apiKey)
            val request = restInterface.requestTeamCreationInstructions(teamName)
            val response = request.execute()
            response != null && response.isSuccessful
        } catch (e: Exception) {
            false
        }
    }
}
