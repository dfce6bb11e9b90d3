/*
 * Passes a click on the close icon to the UnsyncedBottomSheet it holds, which resets the icon and
 * dismisses.
 */
package com.server.auditor.ssh.client.widget;

import android.view.View;

public final class CloseIconClickListener implements View.OnClickListener {
   private final UnsyncedBottomSheet bottomSheet;

   public CloseIconClickListener(UnsyncedBottomSheet bottomSheet) {
      this.bottomSheet = bottomSheet;
   }

   @Override
   public final void onClick(View view) {
      this.bottomSheet.onCloseClick(view);
   }
}
