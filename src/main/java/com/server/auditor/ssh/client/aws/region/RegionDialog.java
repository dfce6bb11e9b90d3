/*
 * Builds a cancellable list of AWS regions from R.array.RegionArray and writes the picked entry
 * into the activity-scoped AwsCredentialsViewModel. Any fragment observing the region LiveData,
 * such as AwsImportFragment, then updates. The dialog is created in the constructor and only
 * displayed by show.
 */
package com.server.auditor.ssh.client.aws.region;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.aws.buckets.AwsCredentialsViewModel;

public class RegionDialog {

    private AlertDialog dialog;

    public RegionDialog(FragmentActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The same array feeds both the dialog items and the listener's lookup, so a clicked index
        // maps to the string that was shown.
        String[] regions = activity.getResources().getStringArray(R.array.RegionArray);
        AwsCredentialsViewModel viewModel =
                ViewModelProviders.of(activity).get(AwsCredentialsViewModel.class);

        RegionItemClickListener listener = new RegionItemClickListener(viewModel, regions);

        // The cancel button has no listener of its own; pressing it just closes the dialog.
        dialog = builder.setTitle(R.string.regions)
                .setCancelable(true)
                .setItems(R.array.RegionArray, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    /** For Kotlin callers, which cannot pass a FragmentActivity in this build. */
    public static RegionDialog of(Fragment fragment) {
        return new RegionDialog(fragment.requireActivity());
    }

    public void show() {
        if (dialog != null) dialog.show();
    }

}
