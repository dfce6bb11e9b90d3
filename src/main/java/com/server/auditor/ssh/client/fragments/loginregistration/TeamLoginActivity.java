/*
 * Team login choice screen with three buttons. Add data finishes with -1, and dismiss finishes
 * with 0. Delete data first opens a confirmation dialog whose OK finishes with -32 and whose
 * cancel uses DeleteDialogCancelListener.INSTANCE. Button views are looked up through a per-id
 * cache.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.ViewIds;
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity;

import java.util.HashMap;

public final class TeamLoginActivity extends TransparentStatusBarActivity {

    private HashMap viewsCache;

    /**
     * Static entry point that DeleteDataClickListener uses to reach the private dialog builder.
     */
    public static final void showDeleteDataDialog(TeamLoginActivity teamLoginActivity) {
        teamLoginActivity.buildDeleteDataDialog();
    }

    private final void bindClickListeners() {
        AddDataClickListener addDataClickListener = new AddDataClickListener(this);
        ((Button)this.findViewCached(ViewIds.add_data_to_team_account)).setOnClickListener(addDataClickListener);
        DeleteDataClickListener deleteDataClickListener = new DeleteDataClickListener(this);
        ((Button)this.findViewCached(ViewIds.delete_data_from_device)).setOnClickListener(deleteDataClickListener);
        DismissClickListener dismissClickListener = new DismissClickListener(this);
        ((Button)this.findViewCached(ViewIds.dismiss_team_login)).setOnClickListener(dismissClickListener);
    }

    private final void lockOrientationForPhone() {
        boolean bl = this.getResources().getBoolean(R.bool.isTablet);
        if (!bl) {
            // Orientation 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. Devices flagged by the
            // isTablet resource leave the orientation unchanged.
            this.setRequestedOrientation(1);
        }
    }

    private final void buildDeleteDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.team_subscription_login_delete_dialog_title);
        builder.setMessage(R.string.team_subscription_login_delete_dialog_message);
        builder.setCancelable(true);
        DeleteDialogConfirmListener deleteDialogConfirmListener = new DeleteDialogConfirmListener(this);
        builder.setPositiveButton(android.R.string.ok, deleteDialogConfirmListener);
        builder.setNegativeButton(android.R.string.cancel, DeleteDialogCancelListener.INSTANCE);
        builder.create().show();
    }

    /**
     * Returns the cached view for an id, calling findViewById only when no view is cached. A null
     * lookup result is stored but reads back as null, so a missing id is searched again on each
     * call.
     */
    public View findViewCached(int n) {
        if (this.viewsCache == null) {
            this.viewsCache = new HashMap();
        }
        View view = (View)this.viewsCache.get(Integer.valueOf(n));
        if (view == null) {
            view = this.findViewById(n);
            this.viewsCache.put(Integer.valueOf(n), view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Orientation is requested before super.onCreate, ahead of any layout inflation.
        this.lockOrientationForPhone();
        super.onCreate(bundle);
        this.setContentView(R.layout.team_login_activity_layout);
        // Listeners are bound after setContentView because findViewCached needs the inflated
        // buttons.
        this.bindClickListeners();
    }
}
