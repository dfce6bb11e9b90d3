/*
 * A bottom sheet warning that data is unsynced, showing a given message and tied to a menu item.
 * Its listener classes route cancel, close and enable-sync events back into it. Each of the three
 * paths sets the item's red attention icon at full opacity, and enable-sync also opens the plan
 * screen; close and enable-sync then dismiss.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.navigation.TermiusTrialExpiredActivity;
import com.server.auditor.ssh.client.utils.PurchaseAnalytics;

public class UnsyncedBottomSheet extends BottomSheetDialog {
   private MenuItem menuItem;
   private Button enableSyncButton;
   private ImageView closeIcon;
   private String message;

   public UnsyncedBottomSheet(Context context, String message, MenuItem menuItem) {
      super(context);
      this.menuItem = menuItem;
      this.message = message;
      // Builds the content in the constructor, so message and menu item must be set first.
      create();
   }

   public void onCancelled(DialogInterface dialog) {
      menuItem.setIcon(R.drawable.ic_unsynced_attention_red);
      // Alpha 255 makes the icon fully opaque.
      menuItem.getIcon().setAlpha(255);
   }

   public void onCloseClick(View view) {
      menuItem.setIcon(R.drawable.ic_unsynced_attention_red);
      menuItem.getIcon().setAlpha(255);
      dismiss();
   }

   public void onEnableSyncClick(View view) {
      // The screen is opened from the clicked view's context before the sheet is dismissed.
      TermiusTrialExpiredActivity.Companion.launch(view.getContext(), false, PurchaseAnalytics.ChoosePlanSource.ENABLE_SYNC_WARNING);
      menuItem.setIcon(R.drawable.ic_unsynced_attention_red);
      menuItem.getIcon().setAlpha(255);
      dismiss();
   }

   @Override
   public void create() {
      View view = getLayoutInflater().inflate(R.layout.layout_unsynced_bottom_sheet, null);
      setContentView(view);
      TextView titleView = view.findViewById(R.id.unsynced_title);
      // Cancel, close and enable-sync all call back into this sheet through their listener
      // classes.
      setOnCancelListener(new CancelListener(this));
      closeIcon = view.findViewById(R.id.close_icon);
      closeIcon.setOnClickListener(new CloseIconClickListener(this));
      enableSyncButton = view.findViewById(R.id.enable_sync_button);
      enableSyncButton.setOnClickListener(new EnableSyncClickListener(this));
      titleView.setText(message);
   }
}
