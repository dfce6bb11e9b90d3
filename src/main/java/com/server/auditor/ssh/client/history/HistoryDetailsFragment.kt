/*
 * Shows the stored details of one past connection, passed in as a UsedHost in the fragment
 * arguments, and lets the user reconnect, send it back through a ResultReceiver, or delete it.
 * onCreate gets the HistoryViewModel and the rotation animation, onCreateView reads the UsedHost
 * and its id, and onViewCreated fills the view model and shows or hides each detail row by
 * connection type. The options menu supplies the reconnect action view and the add and delete
 * items, which startReconnect disables and resetReconnectState enables again. While started, the
 * fragment listens on the EventBus for history and session events that refresh the view model from
 * the live connection.
 */
package com.server.auditor.ssh.client.history

import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.events.session.SessionConnectedEvent
import com.server.auditor.ssh.client.interfaces.ConnectionListener
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties
import com.server.auditor.ssh.client.models.properties.LocalProperties
import com.server.auditor.ssh.client.ui.FlagHolder
import com.server.auditor.ssh.client.ui.layout.ScrollFragmentWithBg
import com.server.auditor.ssh.client.utils.ClientUtils
import com.server.auditor.ssh.client.utils.EventBus
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout
import org.greenrobot.eventbus.Subscribe

class HistoryDetailsFragment : ScrollFragmentWithBg(), ConnectionListener {

    /**
     * Holds the LiveData that the observer classes bind to; assigned in onCreate and also exposed
     * through the companion getter.
     */
    private lateinit var historyItemViewModel: HistoryViewModel
    /**
     * Spins the reconnect icon; repeatCount is set to INFINITE, so it runs until clearAnimation is
     * called in resetReconnectState or onStop.
     */
    private lateinit var reconnectRotation: Animation
    /**
     * Set from the "connection_bundle" argument in onCreateView and read by onViewCreated,
     * getProtocolName and startSession.
     */
    private lateinit var currentUsedHost: UsedHost
    /**
     * Id of the connection this screen follows; compared with SessionConnectedEvent ids and
     * converted to Int for SessionManager lookups. While it is zero, onSessionConnected ignores
     * every event. setConnectionId can change it from outside.
     */
    private var connectionId: Long = 0

    /**
     * Action view of the reconnect menu item; null until onCreateOptionsMenu runs, so every use
     * goes through a safe call.
     */
    private var reconnectImageView: ImageView? = null
    private var addToHostMenuItem: MenuItem? = null
    private var deleteMenuItem: MenuItem? = null

    /**
     * String resource used as this screen's title.
     */
    @StringRes
    override fun getTitleResId(): Int = R.string.connect_to

    /** The view of this screen with the id (the observers look their rows up here). */
    fun findCachedView(id: Int): View? = requireView().findViewById(id)

    public override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        arguments?.also {
            with(it) {
                currentUsedHost = getParcelable<UsedHost>("connection_bundle")!!
                // connectionId starts as the stored host's id, which later events are matched
                // against.
                connectionId = currentUsedHost.id
            }
        }

        val layout = inflater.inflate(R.layout.history_details_fragment, container, false)
        // Posts FlagHolder(false) when the view is made; onDestroyView posts FlagHolder(true), so
        // the two bracket the life of this view.
        EventBus.getInstance().post(FlagHolder(false))

        // The base class wraps the inflated layout in a scroll container with a background, and
        // that wrapper becomes the fragment's view.
        return wrapInScrollWithBackground(layout)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connection_editor_menu, menu)
        // setupMenuItems runs after inflation so it can find the reconnect, add_to_host and delete
        // items.
        menu.let { setupMenuItems(it) }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = TermiusApplication.getTermiusAppContext()

        // Fills the view model from the stored host before the observers below are attached;
        // LiveData then delivers the current values to them.
        this.historyItemViewModel.populate(context, this.currentUsedHost)

        // Environment variables are stored as one string; when it is empty, hostName is set to
        // null for its observer.
        if (TextUtils.isEmpty(currentUsedHost.safeSshProperties.environmentVariables)) {
            this.historyItemViewModel.hostName.value = null
        } else {
            val variables = StringBuilder()
            // Each parsed pair becomes a KEY=VALUE line, joined by newlines with none at the end;
            // pairs (A,1) and (B,2) give "A=1\nB=2". If parsing yields no pairs, hostName is left
            // unchanged.
            EnvironmentVariablesEditorLayout.parseVariables(currentUsedHost.safeSshProperties.environmentVariables).forEach {
                p -> if (variables.isNotEmpty()) {
                    variables.append("\n")
                }
                variables.append(p.first).append("=").append(p.second)
            }
            if (!TextUtils.isEmpty(variables)) {
                this.historyItemViewModel.hostName.value = variables.toString()
            }
        }

        var remoteProperties: ConnectionRemoteProperties? = null
        var localProperties: LocalProperties? = null

        // Any other type (the else branch) leaves both property sets null, so the path, port,
        // user, password and proxy rows are hidden.
        when (currentUsedHost.type) {
            ConnectionType.ssh -> remoteProperties = currentUsedHost.sshProperties
            ConnectionType.telnet -> remoteProperties = currentUsedHost.telnetProperties
            ConnectionType.local -> localProperties = currentUsedHost.localProperties
            else -> {}
        }

        // The path row appears only when the type chose local properties above.
        if (localProperties != null) {
            (requireView().findViewById<View>(ViewIds.local_properties_path_layout) as LinearLayout).visibility = View.VISIBLE
            (requireView().findViewById<View>(ViewIds.local_properties_path_value) as TextView).text = localProperties.localPath
        } else {
            (requireView().findViewById<View>(ViewIds.local_properties_path_layout) as LinearLayout).visibility = View.GONE
        }

        val sshProperties = currentUsedHost.safeSshProperties
        // The mosh command row depends only on the ssh properties' mosh flag, not on the
        // connection type.
        if (sshProperties.isUseMosh) {
            (requireView().findViewById<View>(ViewIds.mosh_command_layout) as LinearLayout).visibility = View.VISIBLE
            (requireView().findViewById<View>(ViewIds.mosh_command_value) as TextView).text = sshProperties.moshServerCommand
        } else {
            (requireView().findViewById<View>(ViewIds.mosh_command_layout) as LinearLayout).visibility = View.GONE
        }

        // Observers are bound to viewLifecycleOwner, so they stop receiving values once the view
        // is destroyed.
        this.historyItemViewModel.hostName.observe(viewLifecycleOwner, EnvironmentVariablesObserver(this))
        this.historyItemViewModel.title.observe(viewLifecycleOwner, AliasObserver(this))
        this.historyItemViewModel.errorMessage.observe(viewLifecycleOwner, ErrorMessageObserver(this))
        this.historyItemViewModel.status.observe(viewLifecycleOwner, StatusObserver(this))
        this.historyItemViewModel.time.observe(viewLifecycleOwner, ConnectionTimeObserver(this))
        this.historyItemViewModel.relativeDate.observe(viewLifecycleOwner, RelativeDateObserver(this))

        // The address row shows only for non-local connections with a non-empty host.
        if (currentUsedHost.type != ConnectionType.local) {
            if (!TextUtils.isEmpty(currentUsedHost.host)) {
                (requireView().findViewById<View>(ViewIds.host_address_layout) as LinearLayout).visibility = View.VISIBLE
                (requireView().findViewById<View>(ViewIds.host_address_value) as TextView).text = currentUsedHost.host
            } else {
                (requireView().findViewById<View>(ViewIds.host_address_layout) as LinearLayout).visibility = View.GONE
            }
        } else {
            (requireView().findViewById<View>(ViewIds.host_address_layout) as LinearLayout).visibility = View.GONE
        }

        val protocolName = this.getProtocolName(currentUsedHost)
        // The protocol row is hidden when getProtocolName returns null, which it does for types
        // other than ssh, telnet and local.
        if (!protocolName.isNullOrEmpty()) {
            (requireView().findViewById<View>(ViewIds.protocol_name_layout) as LinearLayout).visibility = View.VISIBLE
            (requireView().findViewById<View>(ViewIds.protocol_name_value) as TextView).text = protocolName
        } else {
            (requireView().findViewById<View>(ViewIds.protocol_name_layout) as LinearLayout).visibility = View.GONE
        }

        if (remoteProperties != null) {
            (requireView().findViewById<View>(ViewIds.port_layout) as LinearLayout).visibility = View.VISIBLE
            (requireView().findViewById<View>(ViewIds.port_value) as TextView).text = remoteProperties.portOrDefaultValue
                    .toInt()
                    .toString()

            if (!remoteProperties.user.isNullOrEmpty()) {
                (requireView().findViewById<View>(ViewIds.username_layout) as LinearLayout).visibility = View.VISIBLE
                (requireView().findViewById<View>(ViewIds.username_value) as TextView).text = remoteProperties.user
            } else {
                (requireView().findViewById<View>(ViewIds.username_layout) as LinearLayout).visibility = View.GONE
            }

            if (!remoteProperties.password.isNullOrEmpty()) {
                (requireView().findViewById<View>(ViewIds.password_layout) as LinearLayout).visibility = View.VISIBLE
                (requireView().findViewById<View>(ViewIds.password_mutated_value) as TextView).text = ClientUtils.maskText(remoteProperties.password)
            } else {
                (requireView().findViewById<View>(ViewIds.password_layout) as LinearLayout).visibility = View.GONE
            }

            if (remoteProperties.proxy != null) {
                (requireView().findViewById<View>(ViewIds.proxy_layout) as LinearLayout).visibility = View.VISIBLE
                (requireView().findViewById<View>(ViewIds.proxy_value) as TextView).text = remoteProperties.proxy.toString()
            } else {
                (requireView().findViewById<View>(ViewIds.proxy_layout) as LinearLayout).visibility = View.GONE
            }
        } else {
            (requireView().findViewById<View>(ViewIds.port_layout) as LinearLayout).visibility = View.GONE
            (requireView().findViewById<View>(ViewIds.username_layout) as LinearLayout).visibility = View.GONE
            (requireView().findViewById<View>(ViewIds.password_layout) as LinearLayout).visibility = View.GONE
            (requireView().findViewById<View>(ViewIds.proxy_layout) as LinearLayout).visibility = View.GONE
        }
    }

    /**
     * Returns the type's own string for telnet and local; for ssh it returns the mosh string
     * resource when mosh is on, otherwise the ssh type's string.
     */
    private fun getProtocolName(usedHost: UsedHost): String? {
        return when (usedHost.type) {
            ConnectionType.telnet -> usedHost.type!!.toString()
            ConnectionType.local -> usedHost.type!!.toString()
            ConnectionType.ssh -> {
                val sshProperties = usedHost.safeSshProperties
                if (sshProperties.isUseMosh) {
                    getString(R.string.mosh)
                } else {
                    usedHost.type!!.toString()
                }
            }
            else -> null
        }
    }

    /**
     * Starts the spin and removes the click listener, so further taps start no second session,
     * disables add and delete, then starts the session; resetReconnectState or onStop puts the
     * listener back.
     */
    private fun startReconnect(startButton: View) {
        startButton.startAnimation(reconnectRotation)
        reconnectImageView?.setOnClickListener(null)

        addToHostMenuItem?.isEnabled = false
        deleteMenuItem?.isEnabled = false

        this.startSession()
    }

    /**
     * Does nothing when the fragment has no context; otherwise the stored host and a
     * SessionSelectListener built on this fragment are handed to TerminalConnectionManager.
     */
    private fun startSession() {
        this.context?.also {
            TerminalConnectionManager.startTerminalSession(
                    it, currentUsedHost, SessionSelectListener(this))
        }
    }

    /**
     * Both handled items return true to mark the selection as consumed; anything else goes to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.delete -> deleteHost()
            R.id.add_to_host -> addToHost()
            else -> super.onOptionsItemSelected(item)
        }

    /**
     * Sends result code 0 with no data through the ResultReceiver given to newInstance; nothing is
     * sent when none is stored.
     */
    private fun addToHost(): Boolean {
        val resultReceiver: ResultReceiver? =
                arguments!!.getParcelable("result_receiver_bundle")
        resultReceiver?.send(0, null)

        return true
    }

    /**
     * Only opens the HistoryHelper dialog for the stored host; deleting is left to that dialog.
     */
    private fun deleteHost(): Boolean {
        HistoryHelper.showHostDialog(
                this,
                currentUsedHost
        )
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both lateinit fields are assigned only here. If the context were null, later uses would
        // throw.
        this.context?.let {
            this.historyItemViewModel = ViewModelProviders.of(this).get(HistoryViewModel::class.java)
            this.reconnectRotation = AnimationUtils.loadAnimation(it, R.anim.rotate_reconnect)
            this.reconnectRotation.repeatCount = Animation.INFINITE
        }
        // Needed so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getInstance().post(FlagHolder(true))
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means the subscribe methods run only while
        // the fragment is started.
        EventBus.getInstance().register(this)
    }

    override fun onStop() {
        EventBus.getInstance().unregister(this)
        // Leaving the screen stops any spin and puts back the reconnect listener that
        // startReconnect removed.
        reconnectImageView?.also {
            it.setOnClickListener(View.OnClickListener { startReconnect(it) })
            it.clearAnimation()
        }
        super.onStop()
    }

    @Subscribe
    fun onHistoryUpdated(event: HistoryUpdateEvent) {
        // Refreshes from the live connection with this id; while it is still connecting, the spin
        // and the disabled items stay as they are. With no active connection the event is ignored.
        val activeConnection = SessionManager.getInstance().getActiveConnection(connectionId.toInt())
        if (activeConnection != null) {
            if (activeConnection.connectionStatus != ConnectionStatus.connecting) {
                resetReconnectState()
            }

            val context = TermiusApplication.getTermiusAppContext()

            this.historyItemViewModel.populate(context, activeConnection)
        }
    }

    @Subscribe
    fun onSessionConnected(sessionConnectionEvent: SessionConnectedEvent) {
        val eventConnectionId = sessionConnectionEvent.connectionId
        // Only events for this screen's connection count; while connectionId is not positive,
        // every event is skipped.
        if (connectionId > 0 && connectionId == eventConnectionId) {
            val activeConnection = SessionManager.getInstance().getActiveConnection(connectionId.toInt())
            if (activeConnection != null) {
                if (activeConnection.connectionStatus != ConnectionStatus.connecting) {
                    resetReconnectState()
                }

                val context = TermiusApplication.getTermiusAppContext()
                historyItemViewModel.populate(context, activeConnection)
            }

            // Throws if the fragment is no longer attached when the event arrives.
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Undoes startReconnect: stops the spin, puts back the click listener and enables add and
     * delete again.
     */
    private fun resetReconnectState() {
        reconnectImageView?.clearAnimation()
        reconnectImageView?.setOnClickListener(View.OnClickListener { startReconnect(it) })
        addToHostMenuItem?.isEnabled = true
        deleteMenuItem?.isEnabled = true
    }

    /**
     * Gives the reconnect item a custom ImageView action view showing the item's icon so it can
     * spin, and keeps the add and delete items so reconnects can toggle them.
     */
    private fun setupMenuItems(menu: Menu) {
        val reconnectMenuItem = menu.findItem(R.id.reconnect)
        addToHostMenuItem = menu.findItem(R.id.add_to_host)
        deleteMenuItem = menu.findItem(R.id.delete)

        reconnectMenuItem.setActionView(R.layout.reconnect_image_view)

        reconnectImageView = reconnectMenuItem.actionView as ImageView
        reconnectImageView?.let {
            it.setImageDrawable(reconnectMenuItem.icon)
            it.setOnClickListener(View.OnClickListener { view -> startReconnect(view) })
        }

        // Tints the menu icons after the action view is in place.
        ThemeUtils.tintMenuItems(menu, false)
    }

    /**
     * Static helpers let other classes read the view model, set connectionId and start a reconnect
     * on a given fragment.
     */
    companion object Factory {
        @JvmStatic
        fun getHistoryItemViewModel(fragment: HistoryDetailsFragment) = fragment.historyItemViewModel

        @JvmStatic
        fun setConnectionId(fragment: HistoryDetailsFragment, id: Long) {
            fragment.connectionId = id
        }

        @JvmStatic
        fun onReconnectClick(fragment: HistoryDetailsFragment, view: View) = fragment.startReconnect(view)

        /**
         * Builds the fragment with both argument keys that onCreateView and addToHost read later.
         */
        fun newInstance(usedHost: UsedHost, resultReceiver: ResultReceiver): Fragment {
            val fragment = HistoryDetailsFragment()
            putArguments(fragment, usedHost, resultReceiver)
            return fragment
        }

        private fun putArguments(
                fragment: Fragment, usedHost: UsedHost, resultReceiver: ResultReceiver): Fragment {
            val args = Bundle()
            args.putParcelable("connection_bundle", usedHost)
            args.putParcelable("result_receiver_bundle", resultReceiver)
            fragment.arguments = args
            return fragment
        }
    }
}
