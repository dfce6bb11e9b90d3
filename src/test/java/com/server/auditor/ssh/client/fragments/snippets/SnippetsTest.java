/*
 * Robolectric tests of the snippet list and its editor inside the launcher's snippet section, with
 * a fresh SnippetsScreen built before each test. Editors are opened from the floating menu or from
 * the list's selection action mode, and saved through the activity's save menu item. Results are
 * checked both in the list rows and in the snippet and snippet-host tables reached through App's
 * adapters.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.menu.ActionMenuItem;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The snippet list (hosted as SnippetsScreen says): snippets are saved, edited and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SnippetsTest {

    private SnippetsScreen screen;

    @Before
    public void setUp() {
        screen = new SnippetsScreen();
    }

    /**
     * The assert fails if the activity reports the save item as not handled; idling then lets the
     * save and the return to the list finish.
     */
    private void save() {
        assertTrue(shadowOf(screen.launcher).clickMenuItem(R.id.save));
        SnippetsScreen.idle();
    }

    @Test
    public void snippetIsCreatedEditedAndDeleted() {
        screen.fabButton(R.string.snippet_new).performClick();
        SnippetFragment editor = (SnippetFragment) screen.shown();
        ((EditText) editor.getView().findViewById(R.id.editForTitleOfSnippet)).setText("uptime");
        ((EditText) editor.getView().findViewById(R.id.editForSnippetScript)).setText("uptime -p");
        save();

        List<SnippetDBModel> saved = App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted();
        // Exactly one stored, non-deleted snippet, holding the script, with its title shown at
        // list position 1.
        assertEquals(1, saved.size());
        assertEquals("uptime -p", saved.get(0).getExpression());
        assertEquals(SyncableModel.STATUS_CHANGED, saved.get(0).getStatus());
        assertEquals("uptime", SnippetsScreen.title(TestServers.row(screen.list.recyclerView, 1)));

        // edit: select the row, then Edit in the selection's menu
        TestServers.row(screen.list.recyclerView, 1).findViewById(R.id.clickable_layout).performLongClick();
        // The long click only starts the selection mode, so the action handler is called directly
        // with a locally built menu item carrying R.id.edit.
        screen.list.onActionItemClicked(screen.list.selectionHelper.getActionMode(), new ActionMenuItem(screen.launcher, 0, R.id.edit, 0, 0, "edit"));
        editor = (SnippetFragment) screen.shown();
        EditText script = editor.getView().findViewById(R.id.editForSnippetScript);
        assertEquals("uptime -p", script.getText().toString());
        script.setText("uptime -s");
        save();
        // Looking the snippet up by its local id shows that the edit updated the same row rather
        // than adding a new one.
        assertEquals("uptime -s", App.getInstance().getSnippetDBAdapter().getItemByLocalId(saved.get(0).getIdInDatabase()).getExpression());

        // delete
        TestServers.row(screen.list.recyclerView, 1).findViewById(R.id.clickable_layout).performLongClick();
        // Delete keeps the row in the table but marks it STATUS_DELETED, and the list then has no
        // rows at all.
        screen.list.onActionItemClicked(screen.list.selectionHelper.getActionMode(), new ActionMenuItem(screen.launcher, 0, R.id.delete, 0, 0, "delete"));
        SnippetsScreen.idle();
        assertEquals(SyncableModel.STATUS_DELETED,
                App.getInstance().getSnippetDBAdapter().getItemByLocalId(saved.get(0).getIdInDatabase()).getStatus());
        assertEquals(0, screen.list.adapter.getItemCount());
    }

    @Test
    public void aSnippetWithoutScriptIsNotSaved() {
        screen.fabButton(R.string.snippet_new).performClick();
        SnippetFragment editor = (SnippetFragment) screen.shown();
        ((EditText) editor.getView().findViewById(R.id.editForTitleOfSnippet)).setText("nothing to run");
        // A title without a script is refused: nothing is stored and the editor stays in
        // content_frame.
        save();
        assertEquals(0, App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().size());
        assertEquals(editor, screen.shown());
    }

    @Test
    public void defaultHostsAreLinkedToTheSnippet() {
        // addHost returns the new host's local id, which the expected link row below uses.
        long hostId = App.getInstance().getHostsManager().addHost(
                new Host("127.0.0.1", "box", new SshProperties(), null, null, null, false));
        screen.fabButton(R.string.snippet_new).performClick();
        SnippetFragment editor = (SnippetFragment) screen.shown();
        ((EditText) editor.getView().findViewById(R.id.editForSnippetScript)).setText("df -h");
        editor.getView().findViewById(R.id.default_hosts_picker_layout).performClick();
        // The host picker replaces the editor; its first child fragment is the host list, bound
        // after the idle.
        HostsPickerFragment picker = (HostsPickerFragment) screen.shown();
        HostPickerListFragment hosts = (HostPickerListFragment) picker.getChildFragmentManager().getFragments().get(0);
        SnippetsScreen.idle();
        // Row 1 is the only saved host.
        TestServers.row((RecyclerView) hosts.getView().findViewById(R.id.recycler_view), 1)
                .findViewById(R.id.clickable_layout).performClick();
        // The picker's confirm button, with id run_port_knocking, returns to the editor carrying
        // the chosen host.
        picker.getView().findViewById(R.id.run_port_knocking).performClick();

        editor = (SnippetFragment) screen.shown();
        assertEquals("box", ((TextView) editor.getView().findViewById(R.id.default_hosts_picker)).getText().toString());
        save();
        long snippetId = App.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().get(0).getIdInDatabase();
        List<SnippetHostDBModel> links = App.getInstance().getSnippetHostDBAdapter().getItemListWhichNotDeleted();
        // Saving writes exactly one link, pairing the snippet's local id with the host's.
        assertEquals(List.of(new SnippetHostDBModel(snippetId, hostId)), links);
    }
}
