/*
 * Container fragment that chooses what fills R.id.container. When both keys in the shared
 * AwsCredentialsViewModel are present, it launches a coroutine on the main dispatcher to load
 * buckets with them; otherwise it shows AmazonBucketsFragment so keys can be entered. Static
 * wrappers expose the dispatcher, the listener setter and both child switches to code outside the
 * class. Each instance makes a one-thread dispatcher that onDestroy closes, while the loading job
 * lasts only as long as the view. FACTORY.create builds an instance and sets its listener.
 */
package com.server.auditor.ssh.client.aws.buckets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.amazonaws.auth.BasicAWSCredentials;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.iaas.aws.fragments.AmazonBucketsFragment;
import com.server.auditor.ssh.client.ui.hosts.picker.HostPickerContract.BucketChosenListener;

import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import timber.log.Timber;

public final class S3BucketsFragment extends Fragment {

    public static final Factory FACTORY = new Factory();
    /**
     * A dispatcher backed by a single thread, so anything sent to it runs one task at a time.
     */
    private final ExecutorCoroutineDispatcher scope;

    private BucketChosenListener bucketChosenListener;

    private AwsCredentialsViewModel viewModel;

    private HashMap viewCache;

    /**
     * Set when onViewCreated starts a load and cleared in onDestroyView. Cancelling it cancels the
     * coroutine launched under it.
     */
    private Job loadingJob;

    public S3BucketsFragment() {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        this.scope = ExecutorsKt.from(executor);
    }

    /**
     * Static accessors let code outside this class, such as Factory and the loading block that
     * receives this fragment, reach private state and the child switches.
     */
    public static final ExecutorCoroutineDispatcher getScope(S3BucketsFragment $this) {
        return $this.scope;
    }

    public static final void setBucketChosenListener(S3BucketsFragment $this, BucketChosenListener listener) {
        $this.bucketChosenListener = listener;
    }

    public static final void showBucketListOf(S3BucketsFragment $this) {
        $this.showBucketList();
    }

    public static final void showBucketDetailsOf(S3BucketsFragment $this) {
        $this.showBucketDetails();
    }

    /**
     * Swaps in the bucket list, passing the listener even when it is null. Any exception from the
     * transaction, such as committing after state is saved, is logged rather than thrown.
     */
    private final void showBucketList() {
        try {
            FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, BucketsFragment.newInstance(this.bucketChosenListener));
            fragmentTransaction.commit();
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    /**
     * Unlike showBucketList, this does nothing when no listener is set, which leaves the container
     * as it was.
     */
    private final void showBucketDetails() {
        try {
            BucketChosenListener listener = this.bucketChosenListener;
            if (listener != null) {
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.container, AmazonBucketsFragment.Companion.newInstance(listener));
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            Timber.e(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.s3_buckets_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // viewModel is assigned in onCreate, which must run before the view is created.
        LiveData accessKeyData = this.viewModel.getAccessKeyLiveData();
        String accessKey = (String) accessKeyData.getValue();
        LiveData secretKeyData = this.viewModel.getSecretKeyLiveData();
        String secretKey = (String) secretKeyData.getValue();
        // Both keys must be non-empty; if either is missing, the credentials form is shown and no
        // load is tried.
        if (!TextUtils.isEmpty(accessKey) && !TextUtils.isEmpty(secretKey)) {
            BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
            // A SupervisorJob parent keeps one failed child from cancelling the job. Adding it to
            // the Main dispatcher makes the loading block start on the main thread.
            Job job = SupervisorKt.SupervisorJob(null);
            this.loadingJob = job;
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job)), EmptyCoroutineContext.INSTANCE,
                    CoroutineStart.DEFAULT, new BucketsLoadingBlock(this, credentials, null));
        } else {
            this.showBucketDetails();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        // Scoped to the activity, so it holds the keys that other screens of the same activity
        // read and write.
        this.viewModel = ViewModelProviders.of(activity).get(AwsCredentialsViewModel.class);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here stops the load from reaching a view that no longer exists. Clearing the
        // field means a later view starts without an old job.
        if (this.loadingJob != null) {
            this.loadingJob.cancel((CancellationException) null);
            this.loadingJob = null;
        }
        this.clearViewCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts down the executor thread, so the dispatcher must not be used after this.
        this.scope.close();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The listener is set only here; a fragment rebuilt by the system through the no-arg
         * constructor starts without one.
         */
        public final S3BucketsFragment create(BucketChosenListener onBucketChosenListener) {
            S3BucketsFragment fragment = new S3BucketsFragment();
            setBucketChosenListener(fragment, onBucketChosenListener);
            return fragment;
        }
    }
}
