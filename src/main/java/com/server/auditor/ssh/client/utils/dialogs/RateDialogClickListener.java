/*
 * Handles all three rate-dialog buttons in one listener keyed on view id, then dismisses the
 * dialog in every case. Rate sets the never-show flag and opens the store page, ignoring devices
 * with no app to open it. Later restarts the waiting period through AppRater.resetLaunchCount.
 * Don't ask sets only the never-show flag.
 */
package com.server.auditor.ssh.client.utils.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ClientUtils;
import com.server.auditor.ssh.client.utils.StoreUtils;

final class RateDialogClickListener implements View.OnClickListener {

    final AlertDialog dialog;
    final Context context;
    final SharedPreferences.Editor editor;
    RateDialogClickListener(SharedPreferences.Editor editor, Context context, AlertDialog dialog) {
        this.editor = editor;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_and_review_button:
                editor.putBoolean("dontshowagain", true);
                editor.apply();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUtils.getStoreUrl(context))));
                } catch (ActivityNotFoundException ignored) {
                }

                // This is put after apply, so the reviewed version reaches storage only when a
                // later apply or commit runs on this editor.
                editor.putString("last_reviewed_version", ClientUtils.getAppVersionName(context));
                break;
            case R.id.rate_later_button:
                AppRater.resetLaunchCount(editor);
                break;
            case R.id.dont_ask_button:
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                }
                break;
            default:
                break;
        }

        dialog.dismiss();
    }
}
