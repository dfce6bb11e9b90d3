package com.server.auditor.ssh.client.aws.buckets;

import android.widget.CompoundButton;

/**
 * Sends the switch state to the shared view model. The flag is only read when an import starts.
 */
final class SaveCredentialsCheckListener implements CompoundButton.OnCheckedChangeListener {

    final AwsImportFragment2 fragment;

    SaveCredentialsCheckListener(final AwsImportFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AwsImportFragment2.getCredentialsViewModel(this.fragment).setSaveCredentials(isChecked);
    }
}
