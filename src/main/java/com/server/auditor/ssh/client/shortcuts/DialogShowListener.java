/*
 * Runs once an AlertDialog is shown and sets its positive and negative button text to black. The
 * buttons are set up when the dialog shows, which is why the colour is applied here.
 */
package com.server.auditor.ssh.client.shortcuts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;

public final class DialogShowListener implements DialogInterface.OnShowListener {
   private final AlertDialog dialog;

   @Override
   public final void onShow(DialogInterface dialogInterface) {
      this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
      this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
   }

   public DialogShowListener(AlertDialog dialog) {
      this.dialog = dialog;
   }
}
