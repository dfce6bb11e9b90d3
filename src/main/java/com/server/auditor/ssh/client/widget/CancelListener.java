/*
 * Passes a dialog cancel on to the UnsyncedBottomSheet it holds, which resets its menu icon.
 */
package com.server.auditor.ssh.client.widget;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
   private final UnsyncedBottomSheet bottomSheet;

   public CancelListener(UnsyncedBottomSheet bottomSheet) {
      this.bottomSheet = bottomSheet;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.bottomSheet.onCancelled(dialog);
   }
}
