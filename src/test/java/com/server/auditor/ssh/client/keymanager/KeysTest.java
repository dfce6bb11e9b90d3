/*
 * Covers SSH keys from the Identities section: generating one in SshKeyGenActivity, pasting or
 * importing OpenSSH and PuTTY key text, and exporting a public key to a host's authorized_keys.
 * Key pairs come from Apache SSHD's KeyUtils and are written by privateKeyText or puttyKeyFile;
 * the PuTTY text is encrypted and MAC'd by hand with Bouncy Castle and the JDK cipher. Once a key
 * is in the database, logsInWith saves a host that uses it and connects to a TestServers SSH
 * server whose authenticator accepts only the expected public keys. setUp opens the section;
 * tearDown disconnects sessions and stops the server when a test started one.
 */
package com.server.auditor.ssh.client.keymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalTest;
import com.server.auditor.ssh.client.ssh.terminal.TestServers;

import org.apache.sshd.common.config.keys.FilePasswordProvider;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyEncryptionContext;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;
import org.apache.sshd.common.util.security.SecurityUtils;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.pubkey.UserAuthPublicKeyFactory;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.Argon2BytesGenerator;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.Argon2Parameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.interfaces.ECPrivateKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Keys from the Identities section: generated, pasted or imported (PuTTY files too), sent to a host; each then logs in. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    /**
     * Holds key files and the export test's home folder; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private SshNavigationDrawerActivity launcher;
    /**
     * Set only by tests that log in; stays null otherwise, hence the null check in tearDown.
     */
    private SshServer sshServer;

    @Before
    public void setUp() {
        launcher = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // Every test starts in the Identities section, whose menu offers generate, paste and
        // import.
        launcher.findViewById(R.id.nav_identities).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a section menu item and returns the dialog it opened; the cast expects an AppCompat
     * AlertDialog.
     */
    private AlertDialog openDialog(int menuItemId) {
        shadowOf(launcher).clickMenuItem(menuItemId);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    private static void save(AlertDialog dialog) {
        // The positive button saves; a refused input leaves the dialog open, so a test can retype
        // and press it again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<SshKeyDBModel> keys() {
        return App.getInstance().getSshKeyDBAdapter().getItemListWhichNotDeleted();
    }

    /**
     * Writes the pair as OpenSSH private key text, encrypted with AES-256 in CTR mode under the
     * passphrase; with a null passphrase no encryption context is passed and the key is written
     * unencrypted.
     */
    private static String privateKeyText(KeyPair pair, String passphrase) throws Exception {
        OpenSSHKeyEncryptionContext encryption = new OpenSSHKeyEncryptionContext();
        encryption.setPassword(passphrase);
        encryption.setCipherName("AES");
        encryption.setCipherType("256");
        encryption.setCipherMode("CTR");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OpenSSHKeyPairResourceWriter.INSTANCE.writePrivateKey(pair, "", passphrase == null ? null : encryption, out);
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void generatedKeyIsSavedForSyncAndLogsInThroughAHost() throws Exception {
        // Generate starts SshKeyGenActivity, which is then built from that started intent.
        shadowOf(launcher).clickMenuItem(R.id.generate_key);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SshKeyGenActivity.class.getName(), intent.getComponent().getClassName());
        SshKeyGenActivity generator = Robolectric.buildActivity(SshKeyGenActivity.class, intent).setup().get();
        // RSA is the type preselected in the generator.
        assertEquals("RSA", ((TextView) generator.findViewById(R.id.ssh_key_type_value)).getText().toString());
        // The type row's popup, ED25519 picked: no size row.
        generator.findViewById(R.id.ssh_key_type_layout).performClick();
        // The popup's choice is delivered by calling KeyTypeMenuListener with a RoboMenuItem
        // carrying the ED25519 id.
        new KeyTypeMenuListener(generator).onMenuItemClick(new RoboMenuItem(R.id.ed25519_key_type));
        // ED25519 offers no size, so the size row is hidden.
        assertEquals(View.GONE, generator.findViewById(R.id.ssh_key_size_layout).getVisibility());
        ((TextView) generator.findViewById(R.id.title_gen_key)).setText("work key");
        ((TextView) generator.findViewById(R.id.generate_passphrase)).setText("open sesame");
        ((CheckBox) generator.findViewById(R.id.check_box_save_passphrase)).setChecked(true);
        // Generation finishes in the background; each poll idles the main looper so the posted
        // result is handled, until the activity finishes.
        shadowOf(generator).clickMenuItem(R.id.generate);
        TestServers.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return generator.isFinishing();
        });

        // Fresh database, so the only key is the generated one.
        SshKeyDBModel key = keys().get(0);
        assertEquals("work key", key.getLabel());
        assertEquals("ED25519", key.getKeyType());
        assertEquals(1, key.getStatus());
        // Parsing the stored private text with the typed passphrase recovers the pair; its public
        // half must equal the stored public key.
        KeyPair opened = SecurityUtils.loadKeyPairIdentities(null, null,
                new ByteArrayInputStream(key.getPrivateKey().getBytes(StandardCharsets.UTF_8)),
                FilePasswordProvider.of("open sesame")).iterator().next();
        assertTrue(key.getPublicKey().startsWith("ssh-ed25519 "));
        assertEquals(opened.getPublic(), PublicKeyEntry.parsePublicKeyEntry(key.getPublicKey()).resolvePublicKey(null, null, null));

        // The key alone logs in to a server that accepts only it.
        sshServer = TestServers.startSsh();
        // Accepts only TestServers.USER offering this exact public key.
        sshServer.setPublickeyAuthenticator((user, offered, session) ->
                TestServers.USER.equals(user) && KeyUtils.compareKeys(opened.getPublic(), offered));
        // Public key is the only method offered, so a login cannot pass by password.
        sshServer.setUserAuthFactories(List.of(UserAuthPublicKeyFactory.INSTANCE));
        logsInWith(key);
    }

    /** A saved host with the key as its identity runs a command on the test server. */
    private void logsInWith(SshKeyDBModel key) throws Exception {
        // The host uses the running server's port and an identity made of the user and the key,
        // with no password.
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshServer.getPort());
        ssh.setIdentity(new Identity(TestServers.USER, null, key, false));
        // addHost returns the host's local id; the host is then loaded back from the database
        // before connecting.
        long hostId = App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", "keyed", ssh, null, null, null, false));
        TerminalTest.runEcho(TerminalTest.connect(App.getInstance().getHostsDBAdapter().getApplicationModel(hostId)));
    }

    @After
    public void tearDown() throws Exception {
        // Closes every session a login opened, then stops the server at once with stop(true).
        SessionManager.getInstance().disconnectAllSessions();
        if (sshServer != null) sshServer.stop(true);
    }

    @Test
    public void keyExportedToAHostLandsInItsAuthorizedKeysAndThenLogsIn() throws Exception {
        // The server runs exec commands with the test's folder as the user's home.
        File home = folder.newFolder("home");
        sshServer = TestServers.startSsh();
        // Each exec command runs under /bin/sh with HOME set to the temporary folder, so the
        // export's write to ~/.ssh lands there.
        sshServer.setCommandFactory((channel, command) -> new ProcessShellFactory("/bin/sh", "/bin/sh", "-c",
                "HOME='" + home + "'; " + command).createShell(channel));
        SshProperties ssh = new SshProperties();
        ssh.setPort(sshServer.getPort());
        // The host logs in by password, since the key is not yet authorized on the server.
        ssh.setIdentity(new Identity(TestServers.USER, TestServers.PASSWORD, null, false));
        App.getInstance().getHostsManager().addHost(new Host("127.0.0.1", "box", ssh, null, null, null, false));
        KeyPair pair = KeyUtils.generateKeyPair("ecdsa-sha2-nistp256", 256);
        // Parses the unencrypted text (null passphrase) as a key labelled "deploy" and stores it.
        KeysProvider.addKey(KeysProvider.readPrivateKey("deploy", privateKeyText(pair, null), null, false));

        // The key's row offers its actions; Export to host lists the SSH hosts, a tap sends it.
        TestServers.row((RecyclerView) launcher.findViewById(R.id.recycler_view), 1).findViewById(R.id.clickable_layout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SshKeyExpActivity export = Robolectric.buildActivity(SshKeyExpActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ListView hosts = export.findViewById(R.id.export_host_list);
        // Taps the first listed host, here the only one; the export activity finishes when done.
        hosts.performItemClick(null, 0, 0);
        TestServers.waitFor(export::isFinishing);
        assertEquals(launcher.getString(R.string.toast_export_sucsses), ShadowToast.getTextOfLatestToast());
        File authorizedKeys = new File(home, ".ssh/authorized_keys");
        // The file holds exactly the public key line and a newline.
        assertEquals(PublicKeyEntry.toString(pair.getPublic()) + "\n", Files.readString(authorizedKeys.toPath()));

        // The server now takes the key from that file, and only it.
        sshServer.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(authorizedKeys.toPath()));
        sshServer.setUserAuthFactories(List.of(UserAuthPublicKeyFactory.INSTANCE));
        logsInWith(keys().get(0));
    }

    /** A PuTTY key file (format 3) of an ECDSA key; Argon2id and aes256-cbc when given a passphrase. */
    private static String puttyKeyFile(KeyPair pair, String passphrase) throws Exception {
        // The type name appears in the header and as the first MAC field.
        String type = KeyUtils.getKeyType(pair);
        String encryption = passphrase == null ? "none" : "aes256-cbc";
        ByteArrayBuffer blob = new ByteArrayBuffer();
        // The public blob is the SSH wire encoding of the public key; for ECDSA the private blob
        // is just the scalar S as an mpint.
        blob.putRawPublicKey(pair.getPublic());
        byte[] publicBlob = blob.getCompactData();
        blob = new ByteArrayBuffer();
        blob.putMPInt(((ECPrivateKey) pair.getPrivate()).getS());
        byte[] privateBlob = blob.getCompactData();
        // 80 bytes split as the slices below use them: 32 for the AES key, 16 for the IV, 32 for
        // the MAC key; without a passphrase they stay zero and an empty MAC key is used.
        byte[] derived = new byte[80]; // cipher key, IV, MAC key
        String derivation = "";
        if (passphrase != null) {
            // CBC without padding needs whole 16-byte blocks, so the blob is zero-padded up, e.g.
            // 33 bytes become (33+15)/16*16 = 48; the MAC below covers the padded bytes.
            privateBlob = Arrays.copyOf(privateBlob, (privateBlob.length + 15) / 16 * 16);
            Argon2BytesGenerator argon2 = new Argon2BytesGenerator();
            // The Argon2 parameters here must match the header lines written below, or an importer
            // would derive different bytes.
            argon2.init(new Argon2Parameters.Builder(Argon2Parameters.ARGON2_id).withVersion(Argon2Parameters.ARGON2_VERSION_13)
                    .withMemoryAsKB(1024).withIterations(2).withParallelism(1).withSalt(new byte[16]).build());
            argon2.generateBytes(passphrase.getBytes(StandardCharsets.UTF_8), derived);
            derivation = "Key-Derivation: Argon2id\nArgon2-Memory: 1024\nArgon2-Passes: 2\nArgon2-Parallelism: 1\n"
                    + "Argon2-Salt: " + Hex.toHexString(new byte[16]) + "\n";
        }
        HMac mac = new HMac(new SHA256Digest());
        // Unencrypted files use an empty MAC key; encrypted ones use derived bytes 48 to 80.
        mac.init(new KeyParameter(passphrase == null ? new byte[0] : Arrays.copyOfRange(derived, 48, 80)));
        ByteArrayBuffer macData = new ByteArrayBuffer();
        // Each field goes in as an SSH string (length then bytes); since the comment "test" is
        // covered, changing it in the file breaks the MAC.
        macData.putString(type);
        macData.putString(encryption);
        macData.putString("test");
        macData.putBytes(publicBlob);
        macData.putBytes(privateBlob);
        // wpos() limits the input to the bytes written, since the backing array can be longer.
        mac.update(macData.array(), 0, macData.wpos());
        byte[] macBytes = new byte[mac.getMacSize()];
        mac.doFinal(macBytes, 0);
        if (passphrase != null) {
            // Encryption comes after the MAC, so the MAC covers the plaintext.
            Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(derived, 0, 32, "AES"), new IvParameterSpec(derived, 32, 16));
            privateBlob = aes.doFinal(privateBlob);
        }
        // Fields in file order: type, encryption, comment, public lines, the Argon2 lines only
        // when encrypted, private lines, then the MAC in hex.
        return "PuTTY-User-Key-File-3: " + type + "\nEncryption: " + encryption + "\nComment: test\n"
                + "Public-Lines: " + base64Lines(publicBlob) + derivation + "Private-Lines: " + base64Lines(privateBlob)
                + "Private-MAC: " + Hex.toHexString(macBytes) + "\n";
    }

    /** The line count, then the data in Base64 lines of 64 characters. */
    private static String base64Lines(byte[] data) {
        // Breaks lines at 64 characters with a plain newline; the count is the number of lines,
        // e.g. 100 bytes give 136 characters, which make 3 lines.
        String text = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(data);
        return text.split("\n").length + "\n" + text + "\n";
    }

    @Test
    public void puttyKeysImportedAndPastedLogIn() throws Exception {
        KeyPair plain = KeyUtils.generateKeyPair("ecdsa-sha2-nistp256", 256);
        KeyPair locked = KeyUtils.generateKeyPair("ecdsa-sha2-nistp256", 256);
        File file = folder.newFile("putty.ppk");
        String ppk = puttyKeyFile(plain, null);
        // A file whose MAC does not match is refused.
        Files.writeString(file.toPath(), ppk.replace("Comment: test", "Comment: changed"));
        AlertDialog dialog = openDialog(R.id.import_key);
        type(dialog, R.id.editTextDialog, file.getPath());
        save(dialog);
        // The refusal shows as the path field's error while the dialog stays open.
        assertEquals(launcher.getString(R.string.key_invalid), ((TextView) dialog.findViewById(R.id.editTextDialog)).getError().toString());
        // The correct file is written to the same path and saved from the same dialog.
        Files.writeString(file.toPath(), ppk);
        save(dialog);
        dialog = openDialog(R.id.paste_key);
        type(dialog, R.id.key_label, "putty");
        // The encrypted file is pasted as text together with its passphrase.
        type(dialog, R.id.key_text, puttyKeyFile(locked, "open sesame"));
        type(dialog, R.id.key_passphrase, "open sesame");
        ((CheckBox) dialog.findViewById(R.id.key_save_passphrase)).setChecked(true);
        save(dialog);
        // The imported plain key is listed first, the pasted one second.
        assertEquals(PublicKeyEntry.toString(plain.getPublic()), keys().get(0).getPublicKey());
        assertEquals(PublicKeyEntry.toString(locked.getPublic()), keys().get(1).getPublicKey());
        assertEquals(Arrays.asList("ECDSA", "ECDSA"), Arrays.asList(keys().get(0).getKeyType(), keys().get(1).getKeyType()));

        sshServer = TestServers.startSsh();
        // Either public key is accepted, so each saved key has to log in on its own.
        sshServer.setPublickeyAuthenticator((user, offered, session) ->
                KeyUtils.compareKeys(plain.getPublic(), offered) || KeyUtils.compareKeys(locked.getPublic(), offered));
        sshServer.setUserAuthFactories(List.of(UserAuthPublicKeyFactory.INSTANCE));
        logsInWith(keys().get(0));
        logsInWith(keys().get(1));
    }

    @Test
    public void generatorAsksForThePinBeforeShowingThePassphrase() {
        // With the PIN preference on, the passphrase lock button starts the PIN screen for a
        // result.
        PreferenceManager.getDefaultSharedPreferences(launcher).edit()
                .putBoolean(launcher.getString(R.string.settings_key_pin_code), true).apply();
        shadowOf(launcher).clickMenuItem(R.id.generate_key);
        SshKeyGenActivity generator = Robolectric.buildActivity(SshKeyGenActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ToggleButton lock = generator.findViewById(R.id.pass_lock_button);
        lock.performClick();
        Intent pin = shadowOf(generator).getNextStartedActivityForResult().intent;
        assertEquals(PinScreenActivity.class.getName(), pin.getComponent().getClassName());
        // The passphrase stays masked until RESULT_OK comes back, which removes the
        // transformation.
        assertTrue(generator.passphraseField.getTransformationMethod() instanceof PasswordTransformationMethod);
        shadowOf(generator).receiveResult(pin, Activity.RESULT_OK, null);
        assertNull(generator.passphraseField.getTransformationMethod());
    }

    @Test
    public void pastedKeyIsSavedOnlyWithItsPassphrase() throws Exception {
        KeyPair pair = KeyUtils.generateKeyPair("ecdsa-sha2-nistp256", 256);
        AlertDialog dialog = openDialog(R.id.paste_key);
        type(dialog, R.id.key_label, "pasted");
        type(dialog, R.id.key_text, privateKeyText(pair, "right"));
        type(dialog, R.id.key_passphrase, "wrong");
        // A wrong passphrase puts an error on the key text field and stores nothing.
        save(dialog);
        assertNotNull(((TextView) dialog.findViewById(R.id.key_text)).getError());
        assertEquals(0, keys().size());

        type(dialog, R.id.key_passphrase, "right");
        save(dialog);
        // A correct passphrase saves the key and closes the dialog.
        assertTrue(!dialog.isShowing());
        SshKeyDBModel key = keys().get(0);
        assertEquals("pasted", key.getLabel());
        assertEquals(PublicKeyEntry.toString(pair.getPublic()), key.getPublicKey());
        assertEquals(1, key.getStatus());
    }

    @Test
    public void importedKeyFileIsSavedWithItsPublicKeyAndOtherFilesAreRefused() throws Exception {
        File notAKey = folder.newFile("notes.txt");
        Files.writeString(notAKey.toPath(), "just some text");
        AlertDialog dialog = openDialog(R.id.import_key);
        type(dialog, R.id.editTextDialog, notAKey.getPath());
        // Text that is not a key is refused with an error on the path field.
        save(dialog);
        assertNotNull(((TextView) dialog.findViewById(R.id.editTextDialog)).getError());
        assertEquals(0, keys().size());

        KeyPair pair = KeyUtils.generateKeyPair("ecdsa-sha2-nistp256", 256);
        File privateKey = folder.newFile("id_ecdsa");
        Files.writeString(privateKey.toPath(), privateKeyText(pair, null));
        // A .pub file with the matching public key line is written beside the private key.
        Files.writeString(new File(privateKey.getPath() + ".pub").toPath(), PublicKeyEntry.toString(pair.getPublic()));
        type(dialog, R.id.editTextDialog, privateKey.getPath());
        save(dialog);
        SshKeyDBModel key = keys().get(0);
        // The key's label is the full file path.
        assertEquals(privateKey.getPath(), key.getLabel());
        assertEquals(PublicKeyEntry.toString(pair.getPublic()), key.getPublicKey());
        assertEquals(1, key.getStatus());
    }
}
