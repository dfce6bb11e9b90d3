/*
 * Screen shown before logging out while local data is unsynced. It lists how many objects of each
 * type are in a bulk model built from the last bulk sync time, and offers three choices: enable
 * sync, stay logged in or log out. An intent extra picks one of two listener sets, whose handlers
 * have identical bodies. Log out asks for confirmation and, on OK, starts the logout through the
 * sync service helper. This activity listens to that helper from onCreate to onDestroy, and a
 * callback carrying the logout action hands off to AccountLogout and finishes.
 */
package com.server.auditor.ssh.client.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.App;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.AccountLogout;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;
import com.server.auditor.ssh.client.synchronization.BulkModelCreator;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModel;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogBuilders;

import java.util.ArrayList;

public class UnsyncedLogoutActivity extends TransparentStatusBarActivity implements SyncCallbackResultReceiver {
    public static String logoutSourceExtra = "logout_source";
    public static String logoutFromSettingsValue = "logout_from_settings";
    public static String logoutFromAccountScreenValue = "logout_from_account_screen";
    private Button enableSyncButton;
    private Button stayLoggedInButton;
    private Button logoutButton;
    private TextView unsyncedDataInfo;

    @Override
    protected int getThemeId() {
        return 1;
    }

    /**
     * Builds text such as "3 hosts\n2 keys\nAutocomplete suggestions": each non-zero count is
     * followed by its name, and the autocomplete line is always last, even when every count is
     * zero.
     */
    private String buildUnsyncedSummary() {
        String result = "";
        String timeOfLastBulkSync = TermiusStorage.getInstance().getPreferences().getString(
                "Last Synced Time for bulk", ""
        );
        BulkModelCreator bulkModelCreator = new BulkModelCreator();
        BulkModel bulkModel = bulkModelCreator.getBulkModel(
                false,
                App.getInstance(),
                timeOfLastBulkSync
        );

        // Names and counts share indices; only non-zero counts are listed.
        ArrayList<String> typeModelNames = new ArrayList<>();
        typeModelNames.add(" groups\n");
        typeModelNames.add(" hosts\n");
        typeModelNames.add(" known hosts\n");
        typeModelNames.add(" port knocking rules\n");
        typeModelNames.add(" snippets\n");
        typeModelNames.add(" rules\n");
        typeModelNames.add(" proxies\n");
        typeModelNames.add(" ssh configs\n");
        typeModelNames.add(" identities\n");
        typeModelNames.add(" keys\n");
        typeModelNames.add(" tags\n");
        typeModelNames.add(" telnet configs\n");

        // These counts must line up with typeModelNames entry by entry; a new type has to be
        // appended to both lists at the same position, or names and counts shift.
        ArrayList<Integer> typeObjectsCount = new ArrayList<>();
        typeObjectsCount.add(bulkModel.groups.size());
        typeObjectsCount.add(bulkModel.hosts.size());
        typeObjectsCount.add(bulkModel.knownHosts.size());
        typeObjectsCount.add(bulkModel.mPortKnockingBulks.size());
        typeObjectsCount.add(bulkModel.mSnippetBulks.size());
        typeObjectsCount.add(bulkModel.pfRules.size());
        typeObjectsCount.add(bulkModel.proxies.size());
        typeObjectsCount.add(bulkModel.sshConfigs.size());
        typeObjectsCount.add(bulkModel.sshIdentities.size());
        typeObjectsCount.add(bulkModel.sshKeys.size());
        typeObjectsCount.add(bulkModel.tags.size());
        typeObjectsCount.add(bulkModel.telnetConfigs.size());

        for (int i = 0; i < typeObjectsCount.size(); i++) {
            // Comparing with an int literal unboxes the Integer, so the check is by value.
            if (typeObjectsCount.get(i) != 0) {
                result = result.concat(typeObjectsCount.get(i) + typeModelNames.get(i));
            }
        }
        result = result.concat("Autocomplete suggestions");

        return result;
    }

    private void showLogoutConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ConfirmDialogBuilders confirmDialogBuilders = new ConfirmDialogBuilders(builder);
        // One listener handles both buttons and passes the button id on to onLogoutDialogClick.
        DialogInterface.OnClickListener dialogClickListener = new LogoutConfirmDialogListener(this);

        AlertDialog dialog = confirmDialogBuilders.buildLogoutDialog()
                .setPositiveButton(R.string.ok, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener)
                .create();
        dialog.show();
    }

    public void onLogoutDialogClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // This only starts the logout; the screen stays open until onServiceCallback sees
                // the logout action.
                App.getInstance().getSyncServiceHelper().startExperimentalLogout();
                getSupportFragmentManager().executePendingTransactions();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }

        // Runs for either button, so Cancel only closes the dialog and leaves the screen as it
        // was.
        dialogInterface.cancel();
        dialogInterface.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsynced_logout);

        enableSyncButton = (Button) findViewById(R.id.enable_sync_button);
        stayLoggedInButton = (Button) findViewById(R.id.stay_logged_in_button);
        logoutButton = (Button) findViewById(R.id.logout_button);
        unsyncedDataInfo = (TextView) findViewById(R.id.count_unsynced_data_info);
        // The summary is built once here and is not refreshed while the screen stays open.
        unsyncedDataInfo.setText(buildUnsyncedSummary());
        // Paired with removeListener in onDestroy, so callbacks reach this activity only while it
        // exists.
        App.getInstance().getSyncServiceHelper().addListener(this);

        String source = getIntent().getStringExtra(logoutSourceExtra);
        // TextUtils.equals accepts null, so a missing extra, like any value other than
        // logout_from_settings, selects the account-screen listeners.
        if (TextUtils.equals(source, logoutFromSettingsValue)) {
            enableSyncButton.setOnClickListener(new EnableSyncLogoutFromSettingsClickListener(this));
            stayLoggedInButton.setOnClickListener(new StayLoggedInClickListener(this));
            logoutButton.setOnClickListener(new LogoutClickListener(this));
        } else {
            enableSyncButton.setOnClickListener(new EnableSyncLogoutClickListener(this));
            stayLoggedInButton.setOnClickListener(new StayLoggedInFromAccountClickListener(this));
            logoutButton.setOnClickListener(new LogoutFromAccountClickListener(this));
        }
    }

    public void onEnableSyncLogoutFromSettingsClick(View view) {
        // finish only schedules the close, so the view's context is still usable for the launch
        // below.
        finish();
        TermiusTrialExpiredActivity.Companion.launch(
                view.getContext(),
                false,
                PurchaseAnalytics.ChoosePlanSource.LOGOUT_SCREEN
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().getSyncServiceHelper().removeListener(this);
    }

    /** The server's answer to the logout: the account is wiped from the device and the sign-in shown. */
    @Override
    public void onServiceCallback(int status, Bundle bundle) {
        // bundle must be non-null; callbacks for any other action, or with no action, are ignored.
        if ("action_logout".equals(bundle.getString("bundle_action"))) {
            AccountLogout.logoutAndOpenLogin(this);
            finish();
        }
    }

    public void onStayLoggedInClick(View view) {
        // Closes this screen without logging out.
        finish();
    }

    public void onLogoutClick(View view) {
        showLogoutConfirmDialog();
    }


    public void onEnableSyncLogoutClick(View view) {
        // Same body as onEnableSyncLogoutFromSettingsClick; the source extra only changes which
        // listener class reaches this method.
        finish();
        TermiusTrialExpiredActivity.Companion.launch(
                view.getContext(),
                false,
                PurchaseAnalytics.ChoosePlanSource.LOGOUT_SCREEN
        );
    }

    public void onStayLoggedInFromAccountClick(View view) {
        finish();
    }

    public void onLogoutFromAccountClick(View view) {
        showLogoutConfirmDialog();
    }
}
