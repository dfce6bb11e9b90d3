/*
 * Passes a click on the enable-sync button to the UnsyncedBottomSheet it holds, which opens plan
 * choice and dismisses.
 */
package com.server.auditor.ssh.client.widget;

import android.view.View;

public final class EnableSyncClickListener implements View.OnClickListener {
   private final UnsyncedBottomSheet bottomSheet;

   public EnableSyncClickListener(UnsyncedBottomSheet bottomSheet) {
      this.bottomSheet = bottomSheet;
   }

   @Override
   public final void onClick(View view) {
      this.bottomSheet.onEnableSyncClick(view);
   }
}
