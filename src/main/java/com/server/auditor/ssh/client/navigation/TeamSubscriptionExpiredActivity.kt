/*
 * Shows a screen that stops use of the app after a team subscription expires. Another activity
 * calls redirectIfExpired, which checks the stored account type and team state. When every
 * condition holds, it opens this screen and finishes the caller. On each resume, this screen reads
 * the team owner, username and team name from storage. It picks the message and the action button
 * by whether the user is the owner. Back closes this activity and the ones below it in the task.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage

class TeamSubscriptionExpiredActivity : TransparentStatusBarActivity() {

    private fun setupButtons(teamOwner: String, username: String, teamName: String) {
        val logoutButton = findViewById<Button>(R.id.logout_button)!!
        val actionButton = findViewById<Button>(R.id.action_button)!!
        logoutButton.setOnClickListener(LoginRedirectListener(this))
        // The user counts as owner only when the stored username equals TEAM_INFO_OWNER exactly.
        // The owner gets the billing action and any other member gets the member action.
        if (username != teamOwner) {
            actionButton.setText(R.string.team_subscription_expired_member_button)
            actionButton.setOnClickListener(TeamMemberListener(this, teamOwner))
        } else {
            actionButton.setText(R.string.team_subscription_expired_admin_button)
            actionButton.setOnClickListener(BillingPageListener(this, teamOwner))
        }
    }

    /**
     * Members see a message that includes the team name, while the owner's message takes no
     * argument.
     */
    private fun setupMessage(teamOwner: String, username: String, teamName: String) {
        if (username != teamOwner) {
            val messageField = findViewById<TextView>(R.id.team_subscription_expired_message)!!
            val message = getString(R.string.team_subscription_expired_member_message, teamName)
            messageField.text = message
        } else {
            val messageField = findViewById<TextView>(R.id.team_subscription_expired_message)!!
            val message = getString(R.string.team_subscription_expired_admin_message)
            messageField.text = message
        }
    }

    private fun enforcePhoneOrientation() {
        if (!resources.getBoolean(R.bool.isTablet)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun getThemeId(): Int {
        return 1
    }

    override fun onBackPressed() {
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate, so phones start in portrait and tablets
        // keep the default.
        enforcePhoneOrientation()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.team_subscription_expired_activity_layout)
    }

    /**
     * The values are read again on every resume, so changed team info is shown when the user
     * returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        val teamOwner = TermiusStorage.getInstance().preferences.getString("TEAM_INFO_OWNER", "") ?: ""
        // The username is stored as bytes and decoded as UTF-8. A missing entry gives an empty
        // name, which matches an owner only if the owner is also empty.
        val username = String(TermiusStorage.getInstance().keyValueStorage.getBytes("api_username", byteArrayOf()))
        val teamName = TermiusStorage.getInstance().preferences.getString("TEAM_INFO_NAME", "") ?: ""
        setupMessage(teamOwner, username, teamName)
        setupButtons(teamOwner, username, teamName)
    }

    companion object {

        @JvmStatic
        fun redirectIfExpired(activity: Activity): Boolean {
            val accountType = TermiusStorage.getInstance().preferences.getString("key_account_user_type", "") as String
            // Only the two expired account types go on to the next checks. Any other type returns
            // false and no redirect happens.
            if (accountType != "Team member expired" && accountType != "Team owner expired") {
                return false
            }
            val teamName = TermiusStorage.getInstance().preferences.getString("TEAM_INFO_NAME", "")
            // The defaults differ: unset pro mode counts as inactive, while an unset profile flag
            // counts as not received.
            val isProModeInactive = TermiusStorage.getInstance().preferences.getBoolean("key_is_pro_mode_inactive", true)
            val isUserProfileReceived = TermiusStorage.getInstance().preferences.getBoolean("key_is_user_profile_received", false)
            val authorized = TermiusStorage.getInstance().isUserAuthorized
            // All four must hold: a non-empty team name, a received profile, an authorized user
            // and inactive pro mode.
            if (!TextUtils.isEmpty(teamName) && isUserProfileReceived && authorized && isProModeInactive) {
                val intent = Intent(activity, TeamSubscriptionExpiredActivity::class.java)
                // CLEAR_TOP clears activities above an existing instance in the task. The caller
                // is then finished, and true tells it the redirect happened.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                activity.startActivity(intent)
                activity.finish()
                return true
            }
            return false
        }

    }

}
