/*
 * Robolectric tests for the port forwarding rule editor, reached from the launcher's Port
 * forwarding section. Before each test, openSection stores one host, "box", and opens the section.
 * Helpers then open a new rule from the floating menu, pick that host, type fields and save
 * through the options menu. screen drains the main looper and returns the fragment in the content
 * frame, so every helper sees the screen after its clicks took effect. Results are checked both in
 * the rules database adapter and in the list row title the section shows after a save.
 */
package com.server.auditor.ssh.client.portforward.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rule editor, from the Port forwarding section: new rule, edit a rule, bad ports refused. */
@RunWith(RobolectricTestRunner.class)
public class RuleEditorTest {

    /**
     * Launcher that every helper clicks through and whose fragment manager screen reads.
     */
    private SshNavigationDrawerActivity activity;
    /**
     * Local id of the host "box", compared with the saved rule's host id.
     */
    private long hostId;

    @Before
    public void openSection() throws Exception {
        SshProperties ssh = new SshProperties();
        ssh.setPort(22);
        // The host is stored before the launcher is built, so the section and the host picker read
        // it from the database.
        hostId = App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", "box", ssh, null, null, null, false));
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        activity.findViewById(R.id.nav_pf_rules).performClick();
        screen();
    }

    /**
     * Returns null if nothing is attached to the content frame.
     */
    private Fragment screen() {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Finds the floating button labelled "New rule", clicks it and returns the editor's root view.
     * It throws if no such button exists.
     */
    private View newRule() {
        FloatingActionMenu menu = (FloatingActionMenu) activity.findViewById(R.id.fab_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && "New rule".equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
                return screen().getView();
            }
        }
        throw new AssertionError("no New rule button");
    }

    /**
     * An unsized RecyclerView lays out no rows, so the list is measured and laid out at a fixed
     * 1000 by 4000 px before the lookup. A position outside the laid-out rows gives a null holder,
     * and itemView then throws a NullPointerException.
     */
    private static View row(View parent, int listId, int position) {
        RecyclerView list = parent.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the editor's host row and the host "box" in the picker; the editor comes back. */
    private View pickHost(View editor) {
        // The first child of the picker root is the host row; it reads "Choose a host" until a
        // host is chosen.
        TextView hostRow = (TextView) ((ViewGroup) editor.findViewById(R.id.host_picker_root)).getChildAt(0);
        assertEquals("Choose a host", hostRow.getText().toString());
        hostRow.performClick();
        View picker = screen().getView();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The picker's rows differ in layout. Rows without header_text are skipped, and only the
        // row reading "box" is clicked through its clickable_layout.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(picker, R.id.recycler_view, i);
            if (row.findViewById(R.id.header_text) != null
                    && "box".equals(((TextView) row.findViewById(R.id.header_text)).getText().toString())) {
                row.findViewById(R.id.clickable_layout).performClick();
                // After the pick, the content frame holds the editor again, and its host row shows
                // the chosen alias.
                View back = screen().getView();
                assertEquals("box", ((TextView) ((ViewGroup) back.findViewById(R.id.host_picker_root)).getChildAt(0)).getText().toString());
                return back;
            }
        }
        throw new AssertionError("host not offered");
    }

    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /**
     * Drains the looper before the save item, so pending editor work has run. Drains it after, so
     * the list or error state the save produces is in place.
     */
    private void save() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Title of the first row, taken from its text1 view.
     */
    private static String rowTitle(View list) {
        return ((TextView) row(list, R.id.recycler_view, 0).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void newLocalRuleIsSavedForSyncAndListed() {
        View editor = pickHost(newRule());
        // A new rule starts as "Local Rule".
        assertEquals("Local Rule", ((TextView) editor.findViewById(R.id.rule_type_value)).getText().toString());
        type(editor, R.id.editForLPort, "8080");
        type(editor, R.id.editForHost, "db.internal");
        type(editor, R.id.editForRPort, "5432");
        save();

        List<RuleDBModel> rules = App.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted();
        assertEquals(1, rules.size());
        RuleDBModel rule = rules.get(0);
        assertEquals("Local Rule", rule.getType());
        assertEquals(hostId, rule.getHostId());
        assertEquals(8080, rule.getLocalPort());
        assertEquals("db.internal", rule.getHost());
        assertEquals(5432, rule.getRemotePort());
        // The bound address is never typed, so this checks the editor's default.
        assertEquals("127.0.0.1", rule.getBoundAddress());
        // STATUS_CHANGED marks the rule as waiting to be synced.
        assertEquals(SyncableModel.STATUS_CHANGED, rule.getStatus());
        View list = screen().getView();
        assertTrue(screen() instanceof RulesListFragment);
        // Without a label, the title reads bound address and local port, an arrow, then
        // destination host and port.
        assertEquals("127.0.0.1:8080 \u2192 db.internal:5432", rowTitle(list));
    }

    @Test
    public void longPressedRuleIsEditedIntoADynamicRule() {
        RuleDBModel rule = new RuleDBModel();
        rule.setType("Local Rule");
        rule.setHostId(hostId);
        rule.setLocalPort(8080);
        rule.setHost("db.internal");
        rule.setRemotePort(5432);
        rule.setBoundAddress("127.0.0.1");
        // The local id returned here is later used to read the same record back. Clicking the
        // section item again reloads the list with the new rule.
        long ruleId = App.getInstance().getRuleApiAdapter().postItem(rule);
        activity.findViewById(R.id.nav_pf_rules).performClick();

        // A long press opens the editor filled from the stored rule, as the next two asserts
        // check.
        assertTrue(row(screen().getView(), R.id.recycler_view, 0).performLongClick());
        View editor = screen().getView();
        assertEquals("8080", ((TextView) editor.findViewById(R.id.editForLPort)).getText().toString());
        assertEquals("box", ((TextView) ((ViewGroup) editor.findViewById(R.id.host_picker_root)).getChildAt(0)).getText().toString());
        editor.findViewById(R.id.rule_type_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a container whose first child is
        // the list; both cases are handled.
        ListView types = menu instanceof ListView ? (ListView) menu : (ListView) ((ViewGroup) menu).getChildAt(0);
        assertEquals("Dynamic Rule", ((MenuItem) types.getAdapter().getItem(2)).getTitle().toString());
        // Position 2 is the "Dynamic Rule" entry asserted just above. Choosing it hides the
        // destination port field.
        types.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dynamic Rule", ((TextView) editor.findViewById(R.id.rule_type_value)).getText().toString());
        assertEquals(View.GONE, editor.findViewById(R.id.layoutDestinationPort).getVisibility());
        type(editor, R.id.editForLPort, "1080");
        type(editor, R.id.editForLabel, "socks");
        save();

        RuleDBModel saved = App.getInstance().getPFRulesDBAdapter().getItemByLocalId(ruleId);
        assertEquals("Dynamic Rule", saved.getType());
        assertEquals(1080, saved.getLocalPort());
        assertEquals(SyncableModel.STATUS_CHANGED, saved.getStatus());
        // Still one rule, so the edit updated the stored record instead of adding one.
        assertEquals(1, App.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted().size());
        // Once a label is set, the title shows the label instead of the address form.
        assertEquals("socks", rowTitle(screen().getView()));
    }

    @Test
    public void portsOutOfRangeOrMissingAreRefused() {
        View editor = newRule();
        // Saving with no host chosen only shows the host toast.
        save();
        assertEquals(activity.getString(R.string.toast_incorrect_chosen_host), ShadowToast.getTextOfLatestToast());
        editor = pickHost(editor);
        // 70000 is above the highest TCP port, 65535. The remote port is left empty, so it gets
        // the required-field error.
        type(editor, R.id.editForLPort, "70000");
        type(editor, R.id.editForHost, "db.internal");
        save();

        assertEquals(activity.getString(R.string.error_incorrect_port),
                String.valueOf(((TextView) editor.findViewById(R.id.editForLPort)).getError()));
        assertEquals(activity.getString(R.string.required_field),
                String.valueOf(((TextView) editor.findViewById(R.id.editForRPort)).getError()));
        assertEquals(0, App.getInstance().getPFRulesDBAdapter().getItemListWhichNotDeleted().size());
        // Nothing is stored and the editor screen stays in place.
        assertTrue(screen() instanceof PortForwardingFragment);
    }
}
