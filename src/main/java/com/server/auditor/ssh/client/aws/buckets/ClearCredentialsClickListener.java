/*
 * Handles the positive button of the forget-credentials dialog on the bucket screen. It removes
 * the stored AWS keys and bucket name, dismisses the dialog, refreshes the fragment's save
 * visibility, empties both key fields and hides the menu item it was given. It reaches the
 * fragment only through static accessors on AmazonBucketsFragment.
 */
package com.server.auditor.ssh.client.aws.buckets;

import com.server.auditor.ssh.client.iaas.aws.fragments.AmazonBucketsFragment;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.EditText;

public final class ClearCredentialsClickListener implements DialogInterface.OnClickListener {

    final AmazonBucketsFragment fragment;

    final MenuItem menuItem;

    public ClearCredentialsClickListener(
            final AmazonBucketsFragment fragment,
            final MenuItem menuItem
    ) {
        this.fragment = fragment;
        this.menuItem = menuItem;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        CredentialsHelper.clearStoredCredentials();

        dialog.dismiss();

        AmazonBucketsFragment.callUpdateSaveVisibility(this.fragment);

        EditText accessKeyEdit = AmazonBucketsFragment.getAccessKeyEdit(this.fragment);
        accessKeyEdit.setText(null);

        EditText secretKeyEdit = AmazonBucketsFragment.getSecretKeyEdit(this.fragment);
        secretKeyEdit.setText(null);

        this.menuItem.setVisible(false);
    }
}
