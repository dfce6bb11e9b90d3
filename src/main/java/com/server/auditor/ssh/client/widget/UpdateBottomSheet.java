/*
 * A bottom sheet with one update button that opens a store page and hides the sheet. The store is
 * picked by whether Google Play services are available on the device.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.server.auditor.ssh.client.R;

public class UpdateBottomSheet extends BottomSheetDialog {
    private Context context;
    private Button updateButton;

    public UpdateBottomSheet(@NonNull Context context) {
        super(context);
        this.context = context;
        create();
    }

    private boolean isPlayServicesAvailable() {
        // Zero is ConnectionResult.SUCCESS, meaning Play services are present and usable.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    private void openStoreLink() {
        // With Play services the Play link opens; otherwise the site link opens instead. Both use
        // a view intent started from the stored context.
        if (isPlayServicesAvailable()) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(context.getResources().getString(R.string.google_play_link))));
        } else {
            String url = context.getResources().getString(R.string.site_android_link);
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse(url));
            context.startActivity(i);
        }
    }

    public void onUpdateClick(View v) {
        openStoreLink();
        // Hides the sheet rather than dismissing it.
        hide();
    }

    @Override
    public void create() {
        View view = getLayoutInflater().inflate(R.layout.layout_update_bottom_sheet, null);
        setContentView(view);
        // The update button is found by the enable_sync_button id in the update layout.
        updateButton = view.findViewById(R.id.enable_sync_button);
        updateButton.setOnClickListener(new UpdateClickListener(this));
    }
}
