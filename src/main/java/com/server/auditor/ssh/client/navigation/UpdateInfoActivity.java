/*
 * Screen that offers a choice between installing an update and logging out. The install button
 * opens the Google Play link when Play services reports status 0, and otherwise opens a site link.
 * The logout path shows a confirmation dialog, and onLogoutConfirmed logs out only for button
 * value -1.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.app.changepassword.AccountLogout;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.dialogs.ConfirmDialogBuilders;

public class UpdateInfoActivity extends TransparentStatusBarActivity {
    public static void launch(Context context) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);
        // The intent carries a fixed flag value before it is started from the caller's context.
        intent.setFlags(67108864);
        context.startActivity(intent);
    }

    private boolean isGooglePlayAvailable() {
        // Only a status of 0 counts as available; any other status sends the user to the site
        // link.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0;
    }

    private void openStore() {
        if (isGooglePlayAvailable()) {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getResources().getString(R.string.google_play_link))));
            return;
        }
        String string = getResources().getString(R.string.site_android_link);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(string));
        startActivity(intent);
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ConfirmDialogBuilders confirmDialogBuilders = new ConfirmDialogBuilders(builder);
        UpdateInfoDialogClickListener updateInfoDialogClickListener = new UpdateInfoDialogClickListener(this);
        // Both the positive and the negative button use the same listener, so the button value
        // tells them apart.
        confirmDialogBuilders.buildLogoutDialog()
                .setPositiveButton(R.string.ok, updateInfoDialogClickListener)
                .setNegativeButton(R.string.cancel, updateInfoDialogClickListener)
                .create().show();
    }

    public void onLogoutConfirmed(DialogInterface dialogInterface, int i) {
        // Any other button value skips the logout; the dialog is cancelled and dismissed in both
        // cases.
        if (i == -1) {
            AccountLogout.logoutAndOpenLogin(this);
        }
        dialogInterface.cancel();
        dialogInterface.dismiss();
    }

    public void onUpdateClick(View view) {
        openStore();
    }

    public void onLogoutClick(View view) {
        showConfirmDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is applied here before super.onCreate, and the base class applies the stored
        // theme again in its own onCreate.
        ThemeUtils.applyTheme(this, TermiusStorage.getInstance().getThemeId());
        super.onCreate(bundle);
        setContentView(R.layout.activity_update_info);
        // The layout must hold these ids as MaterialButton views, or the casts fail.
        Button button = (MaterialButton) findViewById(R.id.install_update_button);
        Button button2 = (MaterialButton) findViewById(R.id.logout_button);
        button.setOnClickListener(new UpdateInfoSecondaryButtonClickListener(this));
        button2.setOnClickListener(new UpdateInfoButtonClickListener(this));
    }
}
