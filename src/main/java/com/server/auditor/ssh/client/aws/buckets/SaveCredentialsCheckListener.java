/*
 * Copies the save-credentials switch state on the bucket screen into the shared
 * AwsCredentialsViewModel flag, which decides whether keys are saved. It reaches the view model
 * through an AmazonBucketsFragment static accessor, for the fragment given at construction.
 */
package com.server.auditor.ssh.client.aws.buckets;

import com.server.auditor.ssh.client.iaas.aws.fragments.AmazonBucketsFragment;
import android.widget.CompoundButton;

public final class SaveCredentialsCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AmazonBucketsFragment fragment;

    public SaveCredentialsCheckListener(final AmazonBucketsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AmazonBucketsFragment.getCredentialsViewModel(this.fragment).setSaveCredentials(isChecked);
    }
}
