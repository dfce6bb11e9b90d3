/*
 * Coroutine body that checks stored S3 credentials by listing the account's buckets on the
 * fragment's executor, then reports back to the fragment on the main thread. invoke only queues
 * the work and returns at once, without suspending. After the request, the fragment shows the
 * bucket list on success, or a toast and the credentials form on failure.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.amazonaws.auth.BasicAWSCredentials;
import com.server.auditor.ssh.client.R;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import timber.log.Timber;

/**
 * The work S3BucketsFragment launches for stored keys: lists the account's buckets on the
 * fragment's own thread, then, on the main thread, shows the bucket list when that worked, or the
 * credentials form with the failure when it did not.
 */
final class BucketsLoadingBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final S3BucketsFragment fragment;
    private final BasicAWSCredentials credentials;

    BucketsLoadingBlock(S3BucketsFragment fragment, BasicAWSCredentials credentials, Continuation<?> completion) {
        this.fragment = fragment;
        this.credentials = credentials;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        FragmentActivity activity = fragment.getActivity();
        // Without an activity there is no view model to read the region from and no main thread to
        // report on, so nothing is started.
        if (activity == null) {
            return Unit.INSTANCE;
        }
        // The region is read once here, on the calling thread, before the background work begins.
        String region = ViewModelProviders.of(activity).get(AwsCredentialsViewModel.class)
                .getRegionLiveData().getValue();
        S3BucketsFragment.getScope(fragment).getExecutor().execute(() -> {
            Throwable failure = null;
            try {
                // createClient runs inside the try, so errors from building the client are caught
                // as well as errors from the request.
                S3Endpoint.createClient(credentials, region).listBuckets();
            } catch (RuntimeException e) {
                Timber.e(e);
                failure = e;
            }
            // An effectively final copy, so the main-thread lambda can capture the outcome.
            final Throwable error = failure;
            activity.runOnUiThread(() -> {
                // The fragment may have been removed while the request ran, and it is not updated
                // then.
                if (!fragment.isAdded()) {
                    return;
                }
                if (error == null) {
                    S3BucketsFragment.showBucketListOf(fragment);
                } else {
                    // The error's message is put into the failure text; it may be null.
                    Toast.makeText(activity, activity.getString(R.string.aws_buckets_failed, error.getMessage()),
                            Toast.LENGTH_LONG).show();
                    S3BucketsFragment.showBucketDetailsOf(fragment);
                }
            });
        });
        return Unit.INSTANCE;
    }
}
