/*
 * Static helpers for forgetting saved AWS credentials. One builds a confirmation dialog whose
 * positive "Forget" button runs the caller's listener; the other deletes the access key, secret
 * key and bucket name from the app's key-value storage. The dialog clears nothing by itself: the
 * listener it is given must do that, as ClearCredentialsClickListener does by calling
 * clearStoredCredentials.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

public class CredentialsHelper {

    /**
     * Cancel only dismisses the dialog. The dialog is shown at once, so context must be able to
     * host a window.
     */
    public static void showForgetCredentialsDialog(Context context, DialogInterface.OnClickListener onForget) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.aws_forget_credentials_title)
                .setMessage(R.string.aws_forget_credentials_message);

        alertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("Forget", onForget)
                .show();
    }

    /**
     * Removes the same three entries that AwsCredentialsViewModel's constructor reads, so a view
     * model created afterwards starts with empty keys and bucket name.
     */
    public static void clearStoredCredentials() {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        storage.remove("aws_access_key");
        storage.remove("aws_secret_key");
        storage.remove("aws_s3_bucket_name");
    }
}
