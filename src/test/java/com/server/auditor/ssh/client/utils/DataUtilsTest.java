package com.server.auditor.ssh.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogBuilders;
import com.server.auditor.ssh.client.utils.dialogs.ExportKeyDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Host-id strings, the confirm dialogs' texts and the key export. */
@RunWith(RobolectricTestRunner.class)
public class DataUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hostIdStringsRoundTrip() {
        long first = App.getInstance().getHostsManager().addHost(new Host("a.example", "a", new SshProperties(), null, null, null, null));
        long second = App.getInstance().getHostsManager().addHost(new Host("b.example", "b", new SshProperties(), null, null, null, null));
        String ids = HostListUtils.idsToString(new ArrayList<>(Arrays.asList(first, second)));
        assertEquals(first + " " + second + " ", ids);
        assertEquals(Arrays.asList(first, second), HostListUtils.idStringToIds(ids));
        assertEquals(ids, HostListUtils.hostsToIdString(HostListUtils.idStringToHosts(ids + "99")));
        assertTrue(HostListUtils.idStringToIds("").isEmpty());
        assertNull(HostListUtils.idStringToHosts(""));
    }

    @Test
    public void combinedComparatorBreaksTiesWithTheSecond() {
        Comparator<Host> byAlias = (a, b) -> a.getAlias().compareTo(b.getAlias());
        Comparator<Host> byAddress = (a, b) -> a.getHost().compareTo(b.getHost());
        List<Host> hosts = new ArrayList<>(Arrays.asList(new Host("b.example", "web", null),
                new Host("a.example", "web", null), new Host("c.example", "db", null)));
        Collections.sort(hosts, new CombinedHostComparator(byAlias, byAddress));
        assertEquals("c.example a.example b.example",
                hosts.get(0).getHost() + " " + hosts.get(1).getHost() + " " + hosts.get(2).getHost());
    }

    private static String message(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void confirmDialogsNameTheirItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialogBuilders builders = new ConfirmDialogBuilders(new AlertDialog.Builder(activity));
        Connection web = new Host("web.example", "web", null);
        Connection bare = new Host("10.0.0.1", "", null);
        assertEquals("Key deploy is used by a host: - web",
                message(builders.buildDeleteKeysDialog("deploy", Collections.singletonList(web))));
        assertEquals("Key deploy is used by these hosts:\n - web\n - 10.0.0.1",
                message(builders.buildDeleteKeysDialog("deploy", Arrays.asList(web, bare))));
        try {
            builders.buildDeleteKeysDialog("deploy", Collections.<Connection>emptyList());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        builders.setBuilder(new AlertDialog.Builder(activity));
        assertEquals("Delete the recent connection web?", message(builders.buildDeleteConnectionDialog("web")));
    }

    @Test
    public void exportWritesThePublicAndPrivateKeyFiles() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ExportKeyDialog(activity, new SshKeyDBModel("deploy", null, "PRIVATE", "ssh-ed25519 AAAA")).show2();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("deploy", ((EditText) dialog.findViewById(R.id.key_name)).getText().toString());
        File directory = new File(folder.getRoot(), "keys");
        ((EditText) dialog.findViewById(R.id.key_directory)).setText(directory.getPath());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ssh-ed25519 AAAA", new String(Files.readAllBytes(new File(directory, "deploy.pub").toPath()), StandardCharsets.UTF_8));
        assertEquals("PRIVATE", new String(Files.readAllBytes(new File(directory, "deploy").toPath()), StandardCharsets.UTF_8));
        assertEquals("Key exported", ShadowToast.getTextOfLatestToast());
    }
}
