package com.server.auditor.ssh.client.aws.buckets;

import android.view.View;

/**
 * Handles the import button by handing off to the fragment's credential submission.
 */
final class ImportButtonClickListener implements View.OnClickListener {

    final AwsImportFragment2 fragment;

    ImportButtonClickListener(final AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        AwsImportFragment2.callSubmitCredentials(this.fragment);
    }
}
