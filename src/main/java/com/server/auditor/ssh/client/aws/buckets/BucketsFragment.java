/*
 * Lists the S3 buckets for the access key, secret key and region held in the activity-scoped
 * AwsCredentialsViewModel. onViewCreated reads those values once and lists the buckets on a single
 * background thread. It then switches to the UI thread to show either a message or the bucket
 * names. onDestroy shuts the executor down. A tap on a name sends the matching Bucket, with the
 * same keys and region, to the listener set by newInstance.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.Bucket;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.HostBucketWrapper;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * The buckets of the key pair and region in the activity's AwsCredentialsViewModel, by name;
 * a tap hands the bucket, with the keys and region, to the listener. A failed listing is shown
 * in place of the list.
 */
public class BucketsFragment extends Fragment {

    private HostPickerContract.BucketChosenListener listener;
    /**
     * One thread per fragment, so listings run in order; shutdown in onDestroy lets the thread end
     * once its queued work is done.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BucketsFragment newInstance(HostPickerContract.BucketChosenListener listener) {
        BucketsFragment fragment = new BucketsFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aws_buckets_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = requireActivity();
        // Scoped to the activity, so this fragment reads the same key and region values that other
        // parts of the activity set.
        AwsCredentialsViewModel viewModel = ViewModelProviders.of(activity).get(AwsCredentialsViewModel.class);
        String accessKey = viewModel.getAccessKeyLiveData().getValue();
        String secretKey = viewModel.getSecretKeyLiveData().getValue();
        String region = viewModel.getRegionLiveData().getValue();
        ListView list = view.findViewById(R.id.buckets_list);
        TextView message = view.findViewById(R.id.buckets_message);
        executor.execute(() -> {
            List<Bucket> buckets = null;
            String error = null;
            try {
                buckets = S3Endpoint.createClient(new BasicAWSCredentials(accessKey, secretKey), region).listBuckets();
            } catch (RuntimeException e) {
                Timber.e(e);
                error = getString(R.string.aws_buckets_failed, e.getMessage());
            }
            final List<Bucket> loaded = buckets;
            final String failure = error;
            activity.runOnUiThread(() -> {
                // The listing can finish after the fragment has been removed; then the result is
                // dropped instead of touching a detached view.
                if (!isAdded()) {
                    return;
                }
                // When no exception was caught, loaded holds what listBuckets returned; an empty
                // list shows the no-buckets message instead of a blank list.
                if (failure != null || loaded.isEmpty()) {
                    message.setText(failure != null ? failure : getString(R.string.aws_no_buckets));
                    message.setVisibility(View.VISIBLE);
                    return;
                }
                List<String> names = new ArrayList<>();
                for (Bucket bucket : loaded) {
                    names.add(bucket.getName());
                }
                list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
                list.setOnItemClickListener((parent, row, position, id) -> {
                    if (listener != null) {
                        // position indexes loaded directly, which matches because names was filled
                        // from loaded in the same order.
                        listener.onBucketChosen(new HostBucketWrapper(new SftpFragment.S3Connection(
                                accessKey, secretKey, loaded.get(position), region)));
                    }
                });
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }
}
