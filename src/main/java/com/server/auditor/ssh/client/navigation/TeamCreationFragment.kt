/*
 * Lets the user enter a manager's email during team creation. onCreateView binds the
 * activity-scoped InvitationViewModel and the host's EmailSubmitCallback, then inflates the
 * layout. onViewCreated fills the email field from the view model and attaches listeners to the
 * field, the send button, the responsible button and the back button. Each listener receives the
 * fragment and reaches its private state through the companion accessors, so both fields are set
 * before any listener can fire.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.server.auditor.ssh.client.R

class TeamCreationFragment : Fragment() {

    companion object {
        // Reached by the field and button listeners of this package.
        @JvmStatic fun getViewModel(f: TeamCreationFragment) = f.viewModel
        @JvmStatic fun getTeamCreationInterface(f: TeamCreationFragment) = f.teamCreationInterface
    }

    /**
     * Searches the fragment's current view by id and gives null before the view exists or after it
     * is destroyed.
     */
    fun `_$_findCachedViewById`(id: Int): View? = view?.findViewById(id)

    /**
     * Assigned in onCreateView when an activity is present; without one, onCreateView throws
     * before returning, so the listeners never see it unset.
     */
    private lateinit var viewModel: InvitationViewModel
    private var teamCreationInterface: EmailSubmitCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model is scoped to the activity, so other fragments of the same activity share
        // it and its email.
        activity?.let {
            viewModel = ViewModelProviders.of(it).get(InvitationViewModel::class.java)
        }
        // The host must implement EmailSubmitCallback, otherwise view creation fails with
        // IllegalStateException. A detached fragment (null activity) fails the same way.
        if (activity is EmailSubmitCallback) {
            teamCreationInterface = activity as EmailSubmitCallback
        } else {
            throw IllegalStateException("Incorrect using of fragment, activity has no implemented the EmailSubmitCallback")
        }
        return inflater.inflate(R.layout.create_new_team_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The field is filled before the text watcher is added, so the stored email does not reach
        // FieldTextWatcher.
        requireView().findViewById<TextInputEditText>(R.id.managers_email_field).setText(viewModel.getEmail())
        requireView().findViewById<TextInputEditText>(R.id.managers_email_field).addTextChangedListener(FieldTextWatcher(this))
        requireView().findViewById<TextInputEditText>(R.id.managers_email_field).setOnEditorActionListener(
            ManagersEmailEditorActionListener(this)
        )
        requireView().findViewById<MaterialButton>(R.id.send_invite_button).setOnClickListener(
            ManagersEmailClickListener(
                this
            )
        )
        requireView().findViewById<AppCompatTextView>(R.id.i_am_responsible_button).setOnClickListener(
            ConfirmYesClickListener(
                this
            )
        )
        requireView().findViewById<ImageView>(R.id.back_button).setOnClickListener(
            CloseButtonClickListener(
                this
            )
        )
    }

}
