/*
 * Gets the user type from LoadUserTypeCoroutine().execute() on the Default dispatcher. Only on an
 * exact "GitHub student expired" match does it set the trial-expired header title to the
 * student-expired text.
 */
package com.server.auditor.ssh.client.navigation

import androidx.appcompat.widget.AppCompatTextView
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class TrialExpiredHeaderCoroutine(private val fragment: TermiusTrialExpiredFragment) {

    suspend operator fun invoke() {
        if (withContext(Dispatchers.Default) {
                LoadUserTypeCoroutine().execute()
            } == "GitHub student expired") {
            // Throws if the fragment has no view when the result comes back.
            fragment.requireView()
                .findViewById<AppCompatTextView>(R.id.header_title).text =
                fragment.getString(R.string.github_student_expired_choose_plan_to_continue_title)
        }
    }
}
