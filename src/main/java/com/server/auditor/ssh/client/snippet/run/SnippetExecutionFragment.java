/*
 * Runs a snippet on several hosts and tracks each run until it ends. With "running_hosts" it opens
 * a new snippet session per host and, when "add_extension" is set, appends an exit-status marker
 * and polls every 500 ms while resumed. With "active_connections" it types the script into
 * sessions that are already open. The shared state is the started and completed id lists:
 * updateExecutionStatuses moves ids into completed as exit codes arrive, and finishIfDone switches
 * to the Done button, retitles the bar and plays sounds once every started id has completed.
 */
package com.server.auditor.ssh.client.snippet.run;

import android.content.ContentResolver;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.session.snippets.SnippetExecutionResult;
import com.server.auditor.ssh.client.session.TerminalSessionCallback;
import com.server.auditor.ssh.client.ui.FlagHolder;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.utils.EventBus;
import com.server.auditor.ssh.client.utils.properties.SshPropertiesLoader;

import lib.terminal.core.session.TerminalSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SnippetExecutionFragment extends ActiveConnectionsFragment {
    /**
     * Ids the run was sent to; completedConnectionIds only gains ids taken from this list, and the
     * run counts as done when the sizes match.
     */
    private List<Integer> startedConnectionIds = new ArrayList<>();
    private List<Integer> completedConnectionIds = new ArrayList<>();
    private SnippetItem snippetItem;
    private View doneButton;
    /**
     * Set by onCancel; it switches the final title to "cancelled" and suppresses the success
     * sound.
     */
    private boolean cancelled;
    private TextView summaryText;
    private ViewSwitcher buttonsSwitcher;
    /**
     * Host ids the run targets; their count is the total in the summary line, and the list stays
     * empty when the script goes to already open sessions.
     */
    private ArrayList<Integer> runningHostIds;
    /**
     * Wall-clock start of a new-session run, compared against the 15 second threshold in
     * hasTimedOut.
     */
    private long startTimeMillis;
    private Ringtone ringtone;
    private List<ActiveConnection> activeConnections = new ArrayList<>();
    /**
     * Non-null while a poll is scheduled or running; cleared when polling stops or the run
     * finishes.
     */
    private Runnable pollRunnable;
    private Handler handler = new Handler();

    private void sendScriptToActiveSessions() {
        if (getArguments() == null || !getArguments().containsKey("active_connections")) {
            return;
        }

        // With execute set, the trailing newline makes the shell run the line; otherwise the
        // script is only typed at the prompt.
        String executionPostfix = snippetItem.isExecute() ? "\n" : "";

        ArrayList<Integer> connectionIds = getArguments().getIntegerArrayList("active_connections");
        int h = connectionIds != null ? connectionIds.size() : 0;
        for (int i = 0; i < h; i++) {
            int connectionId = connectionIds.get(i);
            ActiveConnection connection = SessionManager.getInstance().getActiveConnection(connectionId);
            // Ids with no active connection are skipped entirely. A connection whose terminal
            // session is gone still counts as started, so it waits for a result like the others.
            if (connection != null) {
                startedConnectionIds.add(connectionId);
                activeConnections.add(connection);

                TerminalSession session = SessionManager.getInstance().getTerminalSession(connectionId);
                if (session != null) {
                    session.write(snippetItem.getScript() + executionPostfix);
                }
            }
        }
    }

    private void onCancel() {
        // Only sessions that are unfinished and still present are disconnected; completed ones
        // were already closed in updateExecutionStatuses.
        for (int connectionId : startedConnectionIds) {
            if (!completedConnectionIds.contains(connectionId) &&
                    SessionManager.getInstance().getTerminalSession(connectionId) != null) {
                SessionManager.getInstance().disconnectTerminalSession(connectionId, true);
            }
        }

        cancelled = true;
        updateExecutionStatuses();
        // A cancelled run is reported as an error, so the error sound plays. The activity is
        // finished below whether or not every session has completed.
        if (finishIfDone(true)) {
            pollRunnable = null;
        }

        if (snippetItem != null) {
            String snippetName = snippetItem.getTitle();
            if (TextUtils.isEmpty(snippetName)) {
                snippetName = snippetItem.getScript();
            }

            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(String.format(Locale.getDefault(), "'%s' cancelled", snippetName));
            }
        }

        closeScreen(null);
    }

    private boolean hasTimedOut() {
        Calendar calendar = Calendar.getInstance();
        long currMillis = calendar.getTimeInMillis();
        // Example: a run started at 10 000 ms and checked at 25 000 ms gives 15 000, which counts
        // as timed out.
        return (currMillis - startTimeMillis) >= 1000 * 15;
    }

    /**
     * Makes one pass over the sessions not yet completed and returns false if any of them finished
     * with a failure in this pass; ids completed in earlier passes do not affect the result.
     */
    private boolean updateExecutionStatuses() {
        boolean success = true;
        for (int connectionId : startedConnectionIds) {
            if (!completedConnectionIds.contains(connectionId)) {
                SnippetExecutionResult result = SessionManager.getInstance().getSnippetExecutionResult(connectionId);
                TerminalSession session = SessionManager.getInstance().getTerminalSession(connectionId);
                // A live session with an emulator and a result is judged by its exit code; -1
                // means the script has not reported yet, so the id stays pending.
                if (session != null && session.getEmulator() != null && result != null) {
                    int exitCode = result.getExitCode();
                    if (exitCode != -1) {
                        completedConnectionIds.add(connectionId);
                        // A reported exit code ends the run for that host, so its session is
                        // disconnected and the list refreshed; any code other than 0 marks the
                        // pass as failed.
                        SessionManager.getInstance().disconnectTerminalSession(connectionId, true);
                        refreshConnections();
                        if (exitCode != 0) {
                            success = false;
                        }
                    }
                } else if (result != null) {
                    completedConnectionIds.add(connectionId);
                    refreshConnections();
                    success = false;
                }
            }
            // Runs once per started id inside the loop, so the text is refreshed after every
            // check.
            updateSummaryText();
        }
        return success;
    }

    private void startPolling() {
        // Removes any pending poll first, so repeated starts leave only the new one queued.
        stopPolling();
        pollRunnable = new PollRunnable(this);
        handler.postDelayed(pollRunnable, 500);
    }

    private void showNextButtons() {
        // The switcher flips only while the Done button is the hidden view, so a second call
        // cannot flip it back.
        if (buttonsSwitcher != null && buttonsSwitcher.getNextView().equals(doneButton)) {
            buttonsSwitcher.showNext();
        }
    }

    private void stopPolling() {
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            pollRunnable = null;
        }
    }

    private void updateSummaryText() {
        int errors = 0;
        for (int connectionId : startedConnectionIds) {
            SnippetExecutionResult result = SessionManager.getInstance().getSnippetExecutionResult(connectionId);
            // An error is a completed id whose result has a non-zero exit code; pending ids and
            // ids without a result are not counted.
            if (completedConnectionIds.contains(connectionId) && result != null && result.getExitCode() != 0) {
                errors++;
            }
        }

        StringBuilder statusLine = new StringBuilder();
        // Example: 3 target hosts with 2 completed, one of them with exit code 1, gives "2 of 3
        // completed, 1 error"; two failures give the plural "errors".
        statusLine.append(completedConnectionIds.size())
                .append(" of ")
                .append(runningHostIds.size())
                .append(" completed");
        if (errors > 0) {
            statusLine.append(", ").append(errors).append(" error");
            if (errors > 1) {
                statusLine.append("s");
            }
        }

        summaryText.setText(statusLine.toString());
    }

    /**
     * Builds a fragment that types the snippet into already open sessions; without "add_extension"
     * it never polls and the summary text is hidden.
     */
    public static SnippetExecutionFragment newInstance(SnippetItem snippetItem, ArrayList<Integer> activeConnectionsIds) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("active_connections", activeConnectionsIds);
        args.putParcelable("snippet_item", snippetItem);
        SnippetExecutionFragment fragment = new SnippetExecutionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fragment that opens a new snippet session on each host id; addExtension turns on
     * the exit-status marker, polling, list headers and the summary line.
     */
    public static SnippetExecutionFragment newInstance(SnippetItem snippetItem, boolean addExtension, ArrayList<Integer> hosts) {
        Bundle args = new Bundle();
        args.putIntegerArrayList("running_hosts", hosts);
        args.putParcelable("snippet_item", snippetItem);
        args.putBoolean("add_extension", addExtension);
        SnippetExecutionFragment fragment = new SnippetExecutionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(LayoutInflater inflater, ViewGroup parent) {
        // Inflated with attachToRoot true, so the panel is added to parent and root is that
        // parent; the lookups below find the panel's views through it.
        View root = inflater.inflate(R.layout.snippet_processing_action_panel, parent, true);
        summaryText = root.findViewById(R.id.snippet_summary_status);
        buttonsSwitcher = root.findViewById(R.id.buttons_switcher);
        root.findViewById(R.id.cancel_snippet_execution).setOnClickListener(new CancelClickListener(this));

        doneButton = root.findViewById(R.id.done_snippet_execution);
        doneButton.setOnClickListener(new DoneClickListener(this));
    }

    static void setupActionBar(ActionBar actionBar, String snippetName) {
        if (actionBar != null) {
            actionBar.setTitle(String.format(Locale.getDefault(), "Running '%s'", snippetName));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            if (TermiusStorage.getInstance().getThemeId() == 0) {
                actionBar.setHomeAsUpIndicator(R.drawable.close_black);
            } else {
                actionBar.setHomeAsUpIndicator(R.drawable.close_white);
            }
        }
    }

    public static void onDoneClick(SnippetExecutionFragment fragment, View view) {
        fragment.closeScreen(view);
    }

    private void runSnippetOnHost(com.server.auditor.ssh.client.models.Host host, TerminalSessionCallback callback) {
        // Each host gets its own copy, so appending the marker never alters the shared snippet or
        // stacks up on repeated runs.
        SnippetItem clone = new SnippetItem(snippetItem);
        if (getArguments() != null && getArguments().getBoolean("add_extension", false)) {
            // prints the script's exit status as an escape sequence
            clone.setScript(clone.getScript() + " ; echo -en \"\\033]SEC;$?\\a\"");
        }

        // The copy runs as the session's startup snippet, with the terminal view turned off.
        host.getSafeSshProperties().setStartupSnippet(clone);
        host.getSafeSshProperties().setNeedShowTerminal(false);

        Context context = getActivity();
        if (context != null) {
            // Started with the application context; if the fragment has no activity, nothing
            // starts for this host.
            TerminalConnectionManager.startSnippetTerminalSession(context.getApplicationContext(), host, callback, true);
        }
    }

    private void runSnippetOnHosts(List<Integer> ids) {
        Calendar calendar = Calendar.getInstance();
        // The start time for hasTimedOut is taken once for the whole batch, before any host
        // connects.
        startTimeMillis = calendar.getTimeInMillis();
        playRingtone("/raw/trigger_snippet_run");

        for (int id : ids) {
            com.server.auditor.ssh.client.models.Host host = App.getInstance().getHostsDBAdapter().getApplicationModel(id);
            if (host == null) {
                continue;
            }

            // No group or a group id of 0 skips the lookup. Group SSH settings are loaded only when the host
            // has none of its own.
            if (host.getSshProperties() == null && host.getGroup() != null && host.getGroup().getIdInDatabase() != 0) {
                GroupDBModel groupDBModel = App.getInstance().getGroupDBAdapter()
                        .getItemByLocalId(host.getGroup().getIdInDatabase());
                if (groupDBModel != null && groupDBModel.getSshConfigId() != null) {
                    SshPropertiesLoader.load(host);
                }
            }

            // Hosts that still have no SSH settings after the group lookup are skipped, though
            // they still count in the summary's total.
            if (host.getSshProperties() == null) {
                continue;
            }

            runSnippetOnHost(host, new SnippetStartCallback(this));
        }
    }

    public static void onCancelClick(SnippetExecutionFragment fragment, View view) {
        fragment.showConfirmDialog(view);
    }

    private void closeScreen(View view) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void playRingtone(String resource) {
        // Stops a sound that is still playing so sounds do not overlap; the resource path is
        // appended to an android.resource URI for this package.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getActivity().getPackageName() + resource);
        ringtone = RingtoneManager.getRingtone(getActivity(), uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    @Override
    protected ConnectionsAdapter createAdapter() {
        return super.createAdapter();
    }

    private void showConfirmDialog(View view) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        new ConfirmDialog(context, new DialogResultListener(this, view)).show();
    }

    public void onDialogChoice(View view, int which) {
        // Choice 0 only closes the screen and leaves the sessions as they are; choice 1 cancels,
        // disconnecting unfinished sessions first; other values do nothing.
        switch (which) {
            case 0:
                closeScreen(view);
                break;
            case 1:
                onCancel();
                break;
        }
    }

    /**
     * Returns true once every started id has completed or the fragment is no longer added. The
     * flag only picks the sound, and the error sound plays even when the run is not yet done.
     */
    private boolean finishIfDone(boolean error) {
        if (error) {
            playRingtone("/raw/error");
        }
        // With nothing started, both sizes are zero, so a run with no reachable sessions counts as
        // done at once.
        if (!isAdded() || completedConnectionIds.size() >= startedConnectionIds.size()) {
            showNextButtons();

            // Reads the snippet again from the arguments for the title; the shown name falls back
            // to the script when the title is empty.
            if (getArguments().containsKey("snippet_item")) {
                snippetItem = getArguments().getParcelable("snippet_item");

                if (snippetItem != null) {
                    String snippetName = snippetItem.getTitle();
                    if (TextUtils.isEmpty(snippetName)) {
                        snippetName = snippetItem.getScript();
                    }

                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    if (actionBar != null) {
                        String title = cancelled ?
                                "'%s' cancelled" : "'%s' completed";
                        actionBar.setTitle(String.format(Locale.getDefault(), title,
                                snippetName));
                    }
                }
                // The success sound plays only with no error, no cancel and at least 15 seconds
                // since the start, so short runs finish silently.
                if (!error && !cancelled && hasTimedOut()) {
                    playRingtone("/raw/success");
                }
            }
            return true;
        }

        return false;
    }

    @Override
    protected List<ActiveConnection> getActiveConnections() {
        return activeConnections;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getInstance().post(new FlagHolder(false));

        View view = super.onCreateView(inflater, container, savedInstanceState);

        view.findViewById(R.id.quick_connect_cli_layout).setVisibility(View.GONE);
        float offset = getResources().getDimension(R.dimen.recycler_padding_right_left);
        int left = (int) offset;
        int bottom = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int top = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        // add_extension drives the layout: list headers and the summary line appear only for runs
        // that report exit codes.
        boolean addExtension = getArguments() != null && getArguments().getBoolean("add_extension", false);
        recyclerView.setPadding(left, top, left, bottom);

        adapter.setShowHeaders(addExtension);

        if (getArguments().containsKey("snippet_item")) {
            snippetItem = getArguments().getParcelable("snippet_item");
            initViews(inflater, view.findViewById(R.id.terminals_container_bottom_panel));
            if (!addExtension) {
                summaryText.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public void disconnectAllSessions() {
        // Checks progress once. When the run is done the poll reference is dropped; otherwise the
        // current pollRunnable is queued again after 500 ms.
        if (finishIfDone(!updateExecutionStatuses())) {
            pollRunnable = null;
        } else {
            handler.postDelayed(pollRunnable, 500);
        }
    }

    @Override
    public void onItemClick(int position, SelectionCallback callback) {
        // Only rows whose run has not completed and whose session still exists open the terminal;
        // the long id is narrowed to int to match the stored ids.
        if (!completedConnectionIds.contains((int) this.items.get(position).connection.getId())) {
            int id = (int) this.items.get(position).connection.getId();
            if (SessionManager.getInstance().getTerminalSession(id) != null) {
                TerminalConnectionManager.openActiveTerminalSession(getContext(), id);
            }
        }
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback callback) {
        // Rows cannot be checked here, and long clicks below are ignored the same way.
        return false;
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback) {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.close_all_connections);
        if (item != null) {
            item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the base class does not handle go through the close-or-confirm path, and every
        // item is reported as handled.
        if (!super.onOptionsItemSelected(item)) {
            getEmptyLayoutId();
        }

        return true;
    }

    public void getEmptyLayoutId() {
        if (!isAdded()) {
            return;
        }

        // While the Done button is still the hidden view the run is in progress, so the user is
        // asked to confirm; once Done is shown the screen just closes.
        if (buttonsSwitcher != null && buttonsSwitcher.getNextView().equals(doneButton)) {
            showConfirmDialog(null);
        } else {
            closeScreen(null);
        }
    }

    public void addConnection(int connectionId) {
        // Adds a session to both the run and the shown list; the connection that is looked up is
        // added even when it is null.
        startedConnectionIds.add(connectionId);
        activeConnections.add(SessionManager.getInstance().getActiveConnection(connectionId));
    }

    @Override
    public void onPause() {
        if (pollRunnable != null) {
            handler.removeCallbacks(pollRunnable);
            pollRunnable = null;
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only runs with exit-status markers poll; runs into open sessions are checked through
        // onItemAction alone.
        if (getArguments() != null && getArguments().getBoolean("add_extension", false)) {
            startPolling();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (snippetItem != null) {
            String snippetName = snippetItem.getTitle();
            if (TextUtils.isEmpty(snippetName)) {
                snippetName = snippetItem.getScript();
            }
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            // Posted to the recycler view's queue, so the title is set after the current pass
            // instead of during view creation.
            recyclerView.post(new ActionBarTitleUpdater(actionBar, snippetName));
        }

        // The argument key picks the mode: new sessions on the listed hosts, or the script typed
        // into active_connections. Either way snippetItem must already have been read in
        // onCreateView.
        if (getArguments() != null && getArguments().containsKey("running_hosts")) {
            runningHostIds = getArguments().getIntegerArrayList("running_hosts");
            if (runningHostIds == null) {
                runningHostIds = new ArrayList<>();
            }
            runSnippetOnHosts(runningHostIds);
        } else {
            runningHostIds = new ArrayList<>();
            sendScriptToActiveSessions();
        }
    }

    @Override
    public void onItemAction(int position) {
        super.onItemAction(position);
        // Each row action rechecks the statuses and may finish the run, which clears the poll
        // reference.
        if (finishIfDone(!updateExecutionStatuses())) {
            pollRunnable = null;
        }
    }
}
