/*
 * Passes an update-button click to the UpdateBottomSheet it holds, which opens the store and
 * hides.
 */
package com.server.auditor.ssh.client.widget;

import android.view.View;

public final class UpdateClickListener implements View.OnClickListener {
   private final UpdateBottomSheet bottomSheet;

   public UpdateClickListener(UpdateBottomSheet bottomSheet) {
      this.bottomSheet = bottomSheet;
   }

   @Override
   public final void onClick(View view) {
      this.bottomSheet.onUpdateClick(view);
   }
}
