/*
 * Runs the team invite step. Without network it only shows a toast. Otherwise it shows the
 * presenter, runs TeamInstructionsRequest, and dismisses the presenter. Then it either replaces
 * the container with TeamInvitationSentFragment or shows an error and finishes the activity as
 * canceled.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.widget.Toast
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TeamInviteCoroutine(private val parent: TeamCreationCallback, private val networkAvailable: Boolean) {

    /** Runs execute in a coroutine of scope. */
    fun launchIn(scope: CoroutineScope) = scope.launch { execute() }

    suspend fun execute() {
        if (!networkAvailable) {
            Toast.makeText(parent.activity, "Network is unreachable! Try later.", Toast.LENGTH_SHORT).show()
        } else {
            parent.presenter.show(parent.activity)
            // The blocking request runs in the context from TeamCreationActivity.getScope. The
            // coroutine suspends until the request returns, then resumes in the caller's context
            // for the UI steps.
            val success = withContext(TeamCreationActivity.getScope(parent.activity)) {
                TeamInstructionsRequest(parent.teamName).execute()
            }
            parent.presenter.dismiss()
            if (success) {
                parent.activity.supportFragmentManager.beginTransaction().let {
                    it.replace(R.id.container, TeamInvitationSentFragment())
                    it.commit()
                }
            } else {
                Toast.makeText(parent.activity, "Bad request", Toast.LENGTH_SHORT).show()
                parent.activity.setResult(Activity.RESULT_CANCELED)
                parent.activity.finish()
            }
        }
    }
}
