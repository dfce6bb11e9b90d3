/*
 * Passes a click on the bucket screen's import button to AmazonBucketsFragment's static
 * submit-credentials entry point, for the fragment given at construction.
 */
package com.server.auditor.ssh.client.aws.buckets;

import com.server.auditor.ssh.client.iaas.aws.fragments.AmazonBucketsFragment;
import android.view.View;

public final class ImportButtonClickListener implements View.OnClickListener {

    final AmazonBucketsFragment fragment;

    public ImportButtonClickListener(final AmazonBucketsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        AmazonBucketsFragment.callSubmitCredentials(this.fragment);
    }
}
