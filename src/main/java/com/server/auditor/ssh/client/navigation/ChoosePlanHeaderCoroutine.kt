/*
 * Reads the stored account user type on the Default dispatcher. If it exactly equals "GitHub
 * student expired", it then sets the choose-plan header title to the student-expired text, back on
 * the caller's context.
 */
package com.server.auditor.ssh.client.navigation

import androidx.appcompat.widget.AppCompatTextView
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows special title if the user type is 'GitHub student expired'
 */
internal class ChoosePlanHeaderCoroutine(private val fragment: ChoosePlanFragment) {

    suspend operator fun invoke() {
        if (withContext(Dispatchers.Default) {
                UserTypeCoroutine().invoke()
            } == "GitHub student expired") {
            // requireView throws if the fragment has no view yet. A null, empty or different type
            // leaves the title unchanged.
            fragment.requireView()
                .findViewById<AppCompatTextView>(R.id.header_title).text =
                fragment.getString(R.string.github_student_expired_choose_plan_to_continue_title)
        }
    }
}
