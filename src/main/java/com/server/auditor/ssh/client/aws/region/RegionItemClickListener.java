/*
 * Turns the index of a tapped item in the region dialog into its region string and sets that
 * string as the view model's region.
 */
package com.server.auditor.ssh.client.aws.region;

import android.content.DialogInterface;

import com.server.auditor.ssh.client.aws.buckets.AwsCredentialsViewModel;

public final class RegionItemClickListener implements DialogInterface.OnClickListener {

    private final AwsCredentialsViewModel viewModel;

    private final String[] regions;

    public RegionItemClickListener(
            final AwsCredentialsViewModel viewModel,
            final String[] regions
    ) {
        this.viewModel = viewModel;
        this.regions = regions;
    }

    /**
     * which is the tapped item's position, so regions must be in the same order as the dialog's
     * items. For example, index 2 stores regions[2]. setValue runs on the main thread, which is
     * where dialog callbacks arrive.
     */
    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        this.viewModel.getRegionLiveData().setValue(this.regions[which]);
    }
}
