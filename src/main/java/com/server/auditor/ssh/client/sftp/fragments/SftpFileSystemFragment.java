/*
 * Shows a remote directory as a selectable list and turns taps, long presses and menu picks into
 * calls on an AbstractSftpFileManager session. setSftpSession attaches a session, installs the
 * matching listener, builds the contextual menu once the view exists and asks for the home path.
 * setFiles takes a listing, refills the files list in place and redraws the adapter. Taps on
 * directories ask the session for its real current path, taps on files go to the
 * SftpTransferHelper, and long presses start an AppCompat action mode that onPrepareActionMode
 * shapes and onActionItemClicked runs. Selection lives in the adapter plus the selectionMode and
 * actionModeJustStarted flags, which resetSelection, onStop and onDestroyActionMode bring back to
 * empty.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.sftp.SftpManager;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.fragments.containers.BaseContainerFragment;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.groups.BaseListFragment;
import com.server.auditor.ssh.client.groups.ItemActionListener;
import com.server.auditor.ssh.client.groups.SelectionCallback;
import com.server.auditor.ssh.client.navigation.groups.picker.ActionModeHelper;
import com.server.auditor.ssh.client.navigation.groups.picker.ActionModeListener;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract;
import com.server.auditor.ssh.client.transfer.dialogs.ActionDialogs;
import com.server.auditor.ssh.client.transfer.dialogs.ConnectProgressFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType2;
import com.server.auditor.ssh.client.sftp.adapters.SftpContextualMenu;
import com.server.auditor.ssh.client.sftp.adapters.SftpFileAdapter;
import com.server.auditor.ssh.client.sftp.adapters.SftpHostPickerActivity;
import com.server.auditor.ssh.client.sftp.aws.s3.S3SftpManager;
import com.server.auditor.ssh.client.sftp.transfer.AbstractSftpFileManager;
import com.server.auditor.ssh.client.sftp.transfer.SftpPathActionListener;
import com.server.auditor.ssh.client.sftp.transfer.SftpTransferHelper;
import com.server.auditor.ssh.client.ssh.terminal.history.LineDividerDecoration;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import lib.terminal.core.files.browser.sort.SortMode;
import lib.terminal.core.files.browser.model.RemoteFile;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

/**
 * Serves as the action mode callback for multi-selection and as the item listener for the adapter
 * built in setupRecyclerView, so list events and menu events share the same adapter and flags.
 */
public class SftpFileSystemFragment extends BaseContainerFragment implements ActionMode.Callback, ItemActionListener
{
    private RecyclerView recyclerView;

    ImageView actionMenuButton;

    MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Receives the Host parsed from the picker result in onActivityResult and is handed to the
     * ActionModeHelper in onCreateView, so setHostPickerListener must be called before the view is
     * created for the helper to get it.
     */
    private HostPickerContract.HostPickedListener mHostPickerListener;
    /**
     * Set from outside through setInTerminal; it controls whether the script_path and put_path
     * menu items appear and is passed to the host picker as "is_in_terminal".
     */
    private boolean isInTerminal;

    SftpFileAdapter adapter;
    private ActionModeHelper actionModeHelper;
    /**
     * Backing list for the adapter; setFiles refills it in place rather than replacing it, so the
     * field keeps pointing at the object given to the adapter.
     */
    private List<RemoteFile> files = new ArrayList<>();
    AbstractSftpFileManager sftpSession;
    /**
     * selectionMode is true from onCreateActionMode until onDestroyActionMode;
     * actionModeJustStarted lets onItemCheck keep a just-started action mode alive on its first
     * toggle.
     */
    private boolean selectionMode, actionModeJustStarted;
    ActionMode actionMode;
    SftpContextualMenu contextualMenu;
    private SftpPathActionListener createActionListener()
    {
        return new FolderDialogActions(this);
    }

    /**
     * Routes through the helper's back handling, which is also the first step of canHandleBack;
     * the result is ignored here.
     */
    public void stopActionModeHelper()
    {
        if (actionModeHelper != null) {
            actionModeHelper.handleBackPressed();
        }
    }


    /**
     * Brings selection back to empty in three steps: finishing the action mode (which runs
     * onDestroyActionMode), clearing adapter selections if any are left, and hiding the contextual
     * menu; each step is null-guarded so it is callable before the view exists.
     */
    public void resetSelection()
    {
        if (actionMode != null) {
            actionMode.finish();
        }
        if (adapter != null && adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
        }
        if (contextualMenu != null) {
            contextualMenu.hide();
        }
    }
    /**
     * Start value only; onCreateView overwrites it from the "show_hidden_settings" preference.
     */
    SortMode sortMode = SortMode.Abc_show;

    String lastPath;
    /**
     * Starts empty, so paths built in onActionItemClicked before any update begin with the
     * separator, e.g. "" plus "/" plus "a.txt" gives "/a.txt".
     */
    String currentPath = "";
    SftpTransferHelper editorLauncher;

    /**
     * Holds the name of the last directory entry chosen for navigation, including ".." when going
     * up.
     */
    String selectedFileName;


    /**
     * Shown by onDeleteConfirmed while rm runs and handed out by getLoadingBlocker.
     */
    final ConnectProgressFragment deleteBlocker = new ConnectProgressFragment();
    /**
     * Filled only by the send action with the files passed to startUpload.
     */
    final List<RemoteFile> selectedFiles = new ArrayList<>();
    private final ConnectProgressFragment loadingBlocker = new ConnectProgressFragment();
    final ActionDialogs dialogManager = new ActionDialogs();
    /**
     * Set by request code 457 in onActivityResult and cleared in onResume.
     */
    private boolean refreshRequested = false;

    public String getCurrentPath()
    {
        return currentPath;
    }

    public SftpContextualMenu getContextualMenu()
    {
        return this.contextualMenu;
    }

    /**
     * Returns deleteBlocker, the blocker onDeleteConfirmed shows, while loadingBlocker stays
     * private to startLoading and refreshLoadingBlocker.
     */
    public ConnectProgressFragment getLoadingBlocker()
    {
        return deleteBlocker;
    }

    /**
     * Reads the session under the fragment's monitor.
     */
    public AbstractSftpFileManager getSftpSession()
    {
        synchronized (this) {
            return sftpSession;
        }
    }

    public SortMode getSortMode()
    {
        return sortMode;
    }

    /**
     * Re-lists the current directory with the stored mode; does nothing until both a session and a
     * mode are set.
     */
    public void applySortMode()
    {
        if (sftpSession != null && sortMode != null)
            sftpSession.ls(sortMode);
    }

    /**
     * Evaluates left to right with short-circuiting: the helper gets the back press first, and
     * parent navigation runs only if the helper did not consume it. The result is true only when
     * neither step handled the press, and on tablets the parent step is always skipped.
     */
    public boolean canHandleBack()
    {
        return actionModeHelper != null && !actionModeHelper.handleBackPressed() && !goToParentDirectoryOnPhone();
    }

    /**
     * Same chain as canHandleBack, but parent navigation is tried on phones and tablets alike.
     */
    public boolean canHandleBackWithoutTablet()
    {
        return actionModeHelper != null && !actionModeHelper.handleBackPressed() && !goToParentDirectory();
    }

    /**
     * Going up works only when the first listed entry is a ".." directory or symlink; it then
     * takes the same steps as a directory tap in onItemClick, asking the session for its real
     * current path after storing "..". An empty list, or one without ".." at position 0, returns
     * false and leaves everything untouched.
     */
    protected boolean goToParentDirectory()
    {
        if (this.adapter != null && this.files.size() > 0) {
            RemoteFile remoteFile = this.files.get(0);
            if (remoteFile != null && remoteFile.getFileName().equals("..") && (remoteFile.isDirectory() || remoteFile.isSymlink())) {
                selectedFileName = remoteFile.getFileName();
                sftpSession.getRealCurrentPath();
                contextualMenu.hide();
                resetSelection();
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    /**
     * Identical to goToParentDirectory except that the isTablet resource makes it return false at
     * once on tablets.
     */
    protected boolean goToParentDirectoryOnPhone()
    {
        if (!getResources().getBoolean(R.bool.isTablet) && this.adapter != null && this.files.size() > 0) {
            RemoteFile remoteFile = this.files.get(0);
            if (remoteFile != null && remoteFile.getFileName().equals("..") && (remoteFile.isDirectory() || remoteFile.isSymlink())) {
                selectedFileName = remoteFile.getFileName();
                sftpSession.getRealCurrentPath();
                contextualMenu.hide();
                resetSelection();
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        // The base view is discarded; the fragment's own layout is inflated and returned instead.
        super.onCreateView(inflater, parent, savedInstanceState);

        View v = inflater.inflate(R.layout.sftp_file_system_fragment, parent, false);

        // The helper is built with the host picker listener as it stands now, so a listener set
        // later does not reach it.
        actionModeHelper = new ActionModeHelper(getActivity(),
                                                getActivity().getSupportFragmentManager(),
                                                R.id.content_frame,
                                                BaseListFragment.ViewMode.SFTP,
                                                mHostPickerListener);
        actionModeHelper.setRootView((ViewGroup) v.findViewById(R.id.host_picker_root));
        actionModeHelper.setActionModeListener(new ActionModeListener());
        // Taps on the picker root open SftpHostPickerActivity through onHostPickerClick.
        v.findViewById(R.id.host_picker_root).setOnClickListener(new HostPickerClickListener(this));

        setupRecyclerView(v);
        setupSwipeRefresh(v);
        // Runs after the list is set up but before any session can list files, so the first ls in
        // setSftpSession's flow or setSortMode uses the preference-based mode.
        updateSortModeFromSettings();
        return v;
    }

    private void updateSortModeFromSettings()
    {
        // Defaults to true when the key is missing, so a fresh install shows hidden files with
        // Abc_show.
        if (TermiusStorage.getInstance().getPreferences().getBoolean("show_hidden_settings", true)) {
            sortMode = SortMode.Abc_show;
        } else {
            sortMode = SortMode.Abc_hide;
        }
    }

    // Stretches the action mode bar over the toolbar's width; the view is read from a private field.
    private void positionActionModeView(ActionMode actionMode)
            throws Exception
    {
        // The cast fails with ClassCastException if AppCompat hands back another ActionMode type,
        // and getDeclaredField throws NoSuchFieldException if the field is absent;
        // onCreateActionMode catches both and keeps the mode.
        StandaloneActionMode actionModeViewCompat = (StandaloneActionMode) actionMode;
        Field field = StandaloneActionMode.class.getDeclaredField("mContextView");
        field.setAccessible(true);
        View actionView = (View) field.get(actionModeViewCompat);
        // Assumes the bar sits in a FrameLayout; width is copied from the toolbar's current width
        // and the bar is pinned to the top right.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) actionView.getLayoutParams();
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        lp.width = toolbar.getWidth();
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        actionView.setLayoutParams(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 457 only flags a refresh; 9583 is the code onHostPickerClick starts the
        // picker with.
        if (requestCode == 457) {
            refreshRequested = true;
        } else if (requestCode == 9583) {
            // A "host" extra wins over a "bucket" extra; both are read as Host and passed to the
            // same listener, and a result with neither extra, or no listener, is ignored.
            if (data != null && data.hasExtra("host")) {
                if (mHostPickerListener != null) {
                    mHostPickerListener.onHostPicked((Host) data.getParcelableExtra("host"));
                }
            } else if (data != null && data.hasExtra("bucket")) {
                if (mHostPickerListener != null) {
                    mHostPickerListener.onHostPicked((Host) data.getParcelableExtra("bucket"));
                }
            }
        }
    }


    /**
     * Returns the two most recent editor names from private preferences, index 0 for "lastEditor"
     * and 1 for "lastButOne"; missing keys come back as empty strings, which hide the matching
     * menu items in onPrepareActionMode.
     */
    private String[] getLastEditors(Context context)
    {
        SharedPreferences pref =
                context.getSharedPreferences("sharedPreferenceSftpEditorsRate", Context.MODE_PRIVATE);
        String[] editorsToSet = new String[2];
        editorsToSet[0] = pref.getString("lastEditor", "");
        editorsToSet[1] = pref.getString("lastButOne", "");
        return editorsToSet;
    }

    private void setupRecyclerView(View rootView)
    {
        // The adapter receives this fragment as its ItemActionListener, so clicks land in
        // onItemClick, onItemCheck and onItemLongClick.
        adapter = new SftpFileAdapter(getActivity(), files, this);

        recyclerView =
                (RecyclerView) rootView.findViewById(R.id.sftp_recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LineDividerDecoration(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Only spaces are escaped, each with a backslash: "/home/u/my dir/a b" becomes "/home/u/my\
     * dir/a\ b". openPath undoes exactly this replacement.
     */
    String escapePath(String originalPath)
    {
        return originalPath.replace(" ", "\\ ");
    }

    private void setupSwipeRefresh(View rootView)
    {
        swipeRefreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayoutSftp);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                                                   R.color.refresh_progress_2,
                                                   R.color.refresh_progress_3);
        // Limits the pull-to-refresh gesture to the file list.
        swipeRefreshLayout.setSwipeableChildren(R.id.sftp_recyclerView);
        SwipeRefreshListener refreshListener = new SwipeRefreshListener(this);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * Failure is only logged; the caller gets no result.
     */
    void putPath(String path)
    {
        boolean result = sftpSession.putPath(path);
        if (!result) { Timber.e("Can't put string path"); }
    }

    private void showScriptPathDialog(String path)
    {
        // The EditText starts with the escaped path so the user can edit it before
        // ScriptDialogClickListener forwards the choice to onScriptDialogClicked.
        LinearLayout linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.edit_text_dialog, null);
        final EditText userInput = (EditText) linearLayout.findViewById(R.id.editTextDialog);
        userInput.setText(path);

        dialogManager.showDialog(
                this, R.string.script, new ScriptDialogClickListener(this, userInput), userInput, linearLayout);
    }

    /**
     * Only position 0 counts as the parent entry, so a ".." elsewhere in the list is selectable.
     */
    private boolean isParentItem(int position)
    {
        return (position == 0 && adapter.getItem(position).getFileName().equals(".."));
    }

    /**
     * Stores the mode and re-lists at once if a session is attached; without a session the mode
     * waits for the next listing.
     */
    public void setSortMode(SortMode sortMode)
    {
        this.sortMode = sortMode;
        if (sftpSession != null)
            sftpSession.ls(this.sortMode);
    }

    public void setHostPickerListener(HostPickerContract.HostPickedListener hostPickerListener)
    {
        this.mHostPickerListener = hostPickerListener;
    }

    public void setSftpSession(AbstractSftpFileManager session)
    {
        // The listener type depends on the session: legacy sessions get SftpPanelHolder, every
        // other one is cast to SftpManager and gets SftpSessionListener, so a non-legacy session
        // that is not an SftpManager fails with ClassCastException.
        this.sftpSession = session;

        if (this.sftpSession.isLegacy())
        {
            this.sftpSession.setSftpActionListener(new SftpPanelHolder(this));
        }
        else {
            ((SftpManager) sftpSession).setLibTermiusSftpActionListener(new SftpSessionListener(this, sftpSession));
        }
        // The menu is built once, on the first call that finds a view; the menu button's
        // grandparent becomes its container. Later calls only swap the session.
        if (contextualMenu == null) {
            // With no view yet, the method returns before requestHomePath and
            // refreshLoadingBlocker, so nothing is listed until another call arrives once the view
            // exists.
            if (getView() == null)
                return;
            actionMenuButton = (ImageView) getView().findViewById(R.id.buttonActionMenuHeader);

            contextualMenu = new SftpContextualMenu(getActivity(), (ViewGroup) actionMenuButton.getParent().getParent(),
                                                    actionModeHelper, createActionListener(), this.sftpSession);
            this.contextualMenu.setAdapter(this.adapter);
        } else {
            contextualMenu.setSession(this.sftpSession);
        }

        sftpSession.requestHomePath();

        refreshLoadingBlocker();
    }

    public void setEditorLauncher(SftpTransferHelper editorLauncher)
    {
        this.editorLauncher = editorLauncher;
    }

    public void startLoading(URI currentPath, long connectionId, ConnectProgressFragment.CancelListener cancelListener, boolean cancelable)
    {
        // Hides a blocker still on screen from an earlier load before new arguments are set.
        refreshLoadingBlocker();
        Bundle bundle = new Bundle();
        bundle.putBoolean("Cancelable", cancelable);
        if (currentPath != null) {
            bundle.putString("Uri", currentPath.getAuthority());
        }
        bundle.putLong("ConnectionId", connectionId);
        loadingBlocker.setArguments(bundle);

        // Clears the path shown in the contextual menu while loading.
        if (contextualMenu != null)
            contextualMenu.setPath("");
        // Arguments are set even when detached, but the blocker is only shown and given its cancel
        // listener while attached.
        if (!isAdded()) return;
        loadingBlocker.showBlocked(getChildFragmentManager());
        loadingBlocker.setCancelListener(cancelListener);
    }

    public void setFiles(Collection<RemoteFile> files)
    {
        // A null collection leaves the list empty instead of failing.
        this.files.clear();
        if (files != null) {
            this.files.addAll(files);
        }
        if (adapter != null) {
            // Each new listing scrolls back to the top and replays the item animation.
            adapter.resetAnimatedPositions();
            recyclerView.scrollToPosition(0);
            adapter.setAnimationEnabled(true);
            adapter.notifyDataSetChanged();

            // A listing that drops every selected item while the action mode is open closes the
            // action mode.
            if (adapter.getSelectedItemCount() == 0 && selectionMode) {
                resetSelection();
            }
        }
    }

    /**
     * Does nothing once the fragment is detached; otherwise the delete blocker goes up before rm
     * starts.
     */
    public void onDeleteConfirmed(final List checkedItems, DialogInterface dialog, int which)
    {
        if (!isAdded())
            return;
        Timber.d("----- mBlockerLoadingFragment.show in the R.id.delete", new Object[0]);
        deleteBlocker.showBlocked(getChildFragmentManager());
        List<RemoteFile> rfiles = new ArrayList<>();
        // checkedItems holds adapter positions as Integers; each is turned into its RemoteFile
        // before rm, against the adapter as it is when the dialog is confirmed.
        for (Integer integer : (List<Integer>) checkedItems) {
            rfiles.add(adapter.getItem(integer.intValue()));
        }
        sftpSession.rm(rfiles);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        // Marks selection mode first so onItemCheck and onItemClick treat later taps as toggles.
        selectionMode = true;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.sftp_contextual_menu, menu);

        // Recolours the tabs with theme attributes while selecting; onDestroyActionMode restores
        // the green indicator.
        final TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.tabLayout);
        tabLayout.setSelectedTabIndicatorColor(ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.tabLayoutSelectedItemColor));
        tabLayout.setTabTextColors(ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.tabLayoutInactiveTitleColor),
                                   ThemeUtils.getThemeAttributeValue(getActivity(), R.attr.tabLayoutSelectedItemColor));

        // A positioning failure is printed and ignored, and the action mode still starts.
        try {
            positionActionModeView(mode);
        } catch (Exception e) { e.printStackTrace(); }
        return true;
    }

    public void onScriptDialogClicked(EditText userInput, DialogInterface dialog, int which) {
        // Positive inserts the edited path into the session and cancels the dialog; negative hides
        // the keyboard first, then dismisses; any other button does nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String path = userInput.getText().toString();
                putPath(path);
                dialog.cancel();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                InputMethodManager imm =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userInput.getWindowToken(), 0);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item)
    {
        // Single-item actions act on the first selected position; when nothing is selected no case
        // runs and the mode just finishes.
        List<Integer> checkedItems = adapter.getSelectedItems();
        if (checkedItems.size() > 0) {
            Integer integer = checkedItems.get(0);
            RemoteFile rfile = adapter.getItem(integer.intValue());
            String[] editorsNames = getLastEditors(getActivity());

            switch (item.getItemId()) {
                case R.id.send:
                    List<RemoteFile> rfiles = new ArrayList<>();
                    for (Integer integer2 : checkedItems) {
                        rfiles.add(adapter.getItem(integer2.intValue()));
                    }
                    selectedFiles.clear();
                    selectedFiles.addAll(rfiles);
                    Timber.d("--- SFTP FRAGMENT INFO: %s", getSftpSession());
                    // The chosen files are kept in selectedFiles before the upload starts.
                    editorLauncher.startUpload(SftpFileSystemFragment.this, rfiles);
                    break;
                case R.id.delete:
                    // Deletion waits for confirmation; DeleteConfirmListener carries the positions
                    // to onDeleteConfirmed.
                    dialogManager.showDialog(SftpFileSystemFragment.this, R.string.sftp_delete_dialog_message, new DeleteConfirmListener(this, checkedItems), null, null);
                    break;
                case R.id.permission:
                    // With more than one item selected the action is ignored and the mode stays
                    // open, since this return skips the finish below.
                    if (checkedItems.size() != 1) {
                        return true;
                    }
                    if (rfile != null) {
                        editorLauncher.showFileActions(SftpFileSystemFragment.this, rfile);
                    }
                    break;
                case R.id.rename:
                    editorLauncher.showRenameDialog(SftpFileSystemFragment.this, rfile.getFileName());
                    break;
                case R.id.edit_with_1st_editor:
                    String fileName = rfile.getFileName();
                    // Not escaped: the editor command quotes the path itself.
                    String path = currentPath.concat(File.separator).concat(fileName);
                    String editor = editorsNames[0];
                    editorLauncher.runEditorCommand(SftpFileSystemFragment.this, path, editor);
                    break;
                case R.id.edit_with_2nd_editor:
                    String fileName2 = rfile.getFileName();
                    String path2 = currentPath.concat(File.separator).concat(fileName2);
                    String editor2 = editorsNames[1];
                    editorLauncher.runEditorCommand(SftpFileSystemFragment.this, path2, editor2);
                    break;
                case R.id.edit_in_terminal:
                    String fileName3 = rfile.getFileName();
                    String path3 = currentPath.concat(File.separator).concat(fileName3);
                    editorLauncher.showSelectEditorDialog(SftpFileSystemFragment.this, path3);
                    break;
                case R.id.copy_path:
                    ClipboardManager clipboardManager = (ClipboardManager) getActivity()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the unescaped path: with currentPath "/home/u" and file "my file" the
                    // clipboard gets "/home/u/my file".
                    String mCurrentPath = currentPath + File.separator + rfile.getFileName();
                    ClipData copyText = ClipData.newPlainText("Copied Text", mCurrentPath);
                    clipboardManager.setPrimaryClip(copyText);
                    Toast.makeText(getActivity(), R.string.copy_finished, Toast.LENGTH_SHORT).show();
                    break;
                case R.id.put_path:
                    String fileName4 = rfile.getFileName();
                    // Unlike copy_path, the path is escaped: "/home/u/my file" becomes
                    // "/home/u/my\ file" before putPath.
                    String pathPut4 = escapePath(currentPath.concat(File.separator).concat(fileName4));
                    putPath(pathPut4);
                    break;
                case R.id.script_path:
                    String fileName5 = rfile.getFileName();
                    String pathScript = escapePath(currentPath.concat(File.separator).concat(fileName5));
                    showScriptPathDialog(pathScript);
                    break;
                case R.id.change_storage_class:
                    if (rfile != null) {
                        // The full path is built the same way as copy_path; StorageClassCallback
                        // gets the file too.
                        getSftpSession().getStorageClass(currentPath + File.separator + rfile.getFileName(),
                                new StorageClassCallback(SftpFileSystemFragment.this, rfile));
                    }
                    break;
                default:
                    // Unknown items return false without finishing the action mode.
                    return false;
            }
        }
        // Finishes the stored actionMode field rather than the parameter.
        actionMode.finish();
        return true;
    }

    public void onHostPickerClick(View v)
    {
        Intent intent = new Intent(getActivity(), SftpHostPickerActivity.class);
        // The picker learns whether the pane is inside a terminal, and its result comes back to
        // onActivityResult under 9583.
        intent.putExtra("is_in_terminal", isInTerminal);
        startActivityForResult(intent, 9583);
    }

    @Override
    public boolean onItemLongClick(int position, SelectionCallback callback)
    {
        // Long press and check share one path, so either starts selection mode.
        return onItemCheck(position, callback);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu)
    {
        int checkedItemCount = adapter.getSelectedItemCount();
        List<Integer> selectedPositions = adapter.getSelectedItems();

        // Stays true unless exactly one item is selected, so with several items every edit entry
        // is hidden as if a directory were selected.
        boolean isDirectory = true;
        if (selectedPositions.size() == 1) {
            Integer itemPosition = selectedPositions.get(0);
            RemoteFile remoteFile = adapter.getItem(itemPosition.intValue());
            isDirectory = remoteFile.isDirectory();
        }
        String[] editorsNames = getLastEditors(getActivity());

        String editorName = editorsNames[0];
        String editor2Name = editorsNames[1];

        // The title is the selected count, e.g. "2" for two files.
        actionMode.setTitle(Integer.toString(checkedItemCount));
        boolean isLocalSession =
                sftpSession.getSshConnection() != null &&
                sftpSession.getSshConnection().getHostType() == ConnectionType2.local;

        // Session id 0 swaps the two single-item actions: rename shows and permission is hidden;
        // any other id shows permission and hides rename.
        if (sftpSession.getId() == 0L) {
            menu.findItem(R.id.permission).setVisible(false);
            menu.findItem(R.id.rename).setVisible(checkedItemCount == 1);

        } else {
            menu.findItem(R.id.permission).setVisible(checkedItemCount == 1);
            menu.findItem(R.id.rename).setVisible(false);
        }

        // Storage class only applies to S3 sessions and only with one item selected.
        if (sftpSession instanceof S3SftpManager) {
            menu.findItem(R.id.change_storage_class).setVisible(checkedItemCount == 1);
        } else {
            menu.findItem(R.id.change_storage_class).setVisible(false);
        }

        MenuItem fstEditorItem = menu.findItem(R.id.edit_with_1st_editor);
        MenuItem scdEditorItem = menu.findItem(R.id.edit_with_2nd_editor);

        // Titles use the stored editor names even when empty; the visibility checks below hide
        // those items then.
        fstEditorItem.setTitle("Edit with " + editorName);
        scdEditorItem.setTitle("Edit with " + editor2Name);

        menu.findItem(R.id.copy_path).setVisible(checkedItemCount == 1);
        // Editing needs a single non-directory selection on a session that is not local.
        menu.findItem(R.id.edit_in_terminal).setVisible(
                !isDirectory && !isLocalSession);

        fstEditorItem.setVisible(
                !isDirectory && !isLocalSession && !TextUtils.isEmpty(editorName));
        scdEditorItem.setVisible(
                !isDirectory && !isLocalSession && !TextUtils.isEmpty(editor2Name));

        // Script and put actions need both exactly one item and a pane opened inside a terminal.
        menu.findItem(R.id.script_path).setVisible(checkedItemCount == 1 && isInTerminal);
        menu.findItem(R.id.put_path).setVisible(checkedItemCount == 1 && isInTerminal);

        ThemeUtils.tintMenuItems(menu, true);
        return true;
    }

    @Override
    public boolean onItemCheck(int position, SelectionCallback cb)
    {
        // The ".." entry can't be selected; false tells the caller nothing happened.
        if (isParentItem(position))
            return false;
        adapter.setAnimationDelay(300L);
        // if not in selection mode
        if (!selectionMode) {
            // startSupportActionMode runs onCreateActionMode, which sets selectionMode, so only
            // the first check starts a mode.
            actionModeJustStarted = true;
            actionMode = ((AppCompatActivity) getActivity())
                    .startSupportActionMode(this);
        }
        // apply selection
        adapter.toggleSelection(position);
        // The 300 ms delay matches the animation delay set above.
        cb.onSelectionChanged(adapter.isSelected(position), 300L);
        // Right after the mode starts, the count is not checked and the mode is invalidated, which
        // reruns onPrepareActionMode. Later, a toggle that empties the selection finishes it, e.g.
        // unchecking the only checked item.
        if (adapter.getSelectedItemCount() == 0 && !actionModeJustStarted) {
            actionMode.finish();
        } else {
            actionMode.invalidate();
            actionModeJustStarted = false;
        }
        contextualMenu.hide();
        return true;
    }

    @Override
    public void onItemClick(int position, SelectionCallback cb)
    {
        // While selecting, a tap toggles like a check; finishing on zero items closes the mode.
        if (selectionMode) {
            actionModeJustStarted = false;
            if (!isParentItem(position)) {
                adapter.toggleSelection(position);
                cb.onSelectionChanged(adapter.isSelected(position), 300L);
                if (adapter.getSelectedItemCount() == 0) {
                    actionMode.finish();
                } else {
                    actionMode.invalidate();
                }
            } else {
                // A tap on ".." in selection mode only rebinds that row.
                adapter.notifyItemChanged(position);
            }
        } else {
            adapter.setAnimationDelay(0L);
            RemoteFile rfile = adapter.getItem(position);
            // Directories and symlinks are both navigated; everything else is opened through the
            // transfer helper.
            if (rfile.isDirectory() || rfile.isSymlink()) {
                selectedFileName = rfile.getFileName();
                sftpSession.getRealCurrentPath();
            } else {
                editorLauncher.openFile(SftpFileSystemFragment.this, rfile);
            }
            contextualMenu.hide();
            adapter.clearSelections();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode)
    {
        // Cleared first so later taps open items again instead of toggling them.
        selectionMode = false;
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            adapter.notifyDataSetChanged();
        }

        ((TabLayout)getActivity().findViewById(R.id.tabLayout)).setSelectedTabIndicatorColor(getResources().getColor(R.color.green_alpha_100));
        ((TabLayout)getActivity().findViewById(R.id.tabLayout)).setTabTextColors(ThemeUtils.getThemeAttributeValue(getActivity(),R.attr.tabLayoutInactiveTitleColor),
                                    getResources().getColor(R.color.green_alpha_100));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the adapter only if the view was ever created.
        if (adapter != null)
            adapter.release();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (refreshRequested) {
            refreshRequested = false;
        }
    }

    /** True while the pane is attached to its screen; answers arriving later are dropped. */
    public boolean isActive()
    {
        return isAdded();
    }

    /** Enters the directory at path (escaped spaces allowed). */
    public void openPath(String path)
    {
        if (sftpSession != null) {
            // Undoes escapePath, so "/home/u/my\ dir" becomes "/home/u/my dir"; without a session
            // the call does nothing.
            sftpSession.cd(path.replace("\\ ", " "));
        }
    }

    public void setInTerminal(boolean inTerminal)
    {
        isInTerminal = inTerminal;
    }

    @Override
    public void onStop()
    {
        // Ends any selection and action mode before the fragment stops.
        resetSelection();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    public void refreshLoadingBlocker()
    {
        // Detached fragments can't use the child fragment manager, so the call is skipped then; a
        // hidden blocker is left alone.
        if (!isAdded()) return;
        if (loadingBlocker.isVisible()) {
            loadingBlocker.dismissBlocked(getChildFragmentManager());
        }
    }

}
