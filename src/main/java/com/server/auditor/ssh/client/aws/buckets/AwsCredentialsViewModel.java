/*
 * Holds the AWS form state that the screens of one activity share: access key, secret key, region
 * and bucket name as LiveData, plus a flag that says whether to save credentials. The constructor
 * fills the keys and the bucket name from the app's key-value storage and always starts the region
 * at us-east-1. Fragments and dialogs get the same instance from ViewModelProviders on the
 * activity, so a value set in one place reaches observers elsewhere. For example, a region picked
 * in RegionDialog appears in AwsImportFragment. Only the two keys are written back to storage, and
 * only by saveCredentials.
 */
package com.server.auditor.ssh.client.aws.buckets;

import androidx.lifecycle.ViewModel;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage;

import kotlin.text.Charsets;

public class AwsCredentialsViewModel extends ViewModel {
    private MutableLiveData<String> accessKeyLiveData = new MutableLiveData<>();
    private MutableLiveData<String> secretKeyLiveData = new MutableLiveData<>();
    private MutableLiveData<String> regionLiveData = new MutableLiveData<>();
    private MutableLiveData<String> bucketNameLiveData = new MutableLiveData<>();


    /**
     * Starts as true, so keys are saved on import unless the switch is turned off.
     */
    private boolean saveCredentials = true;

    public AwsCredentialsViewModel() {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        // The empty-array default makes a missing entry read as "" rather than null, which the
        // callers' TextUtils.isEmpty checks treat as absent.
        String access_key = new String(storage.getBytes("aws_access_key", new byte[0]));
        String secret_key = new String(storage.getBytes("aws_secret_key", new byte[0]));
        String s3_bucket_name = new String(storage.getBytes("aws_s3_bucket_name", new byte[0]));

        accessKeyLiveData.setValue(access_key);
        secretKeyLiveData.setValue(secret_key);
        bucketNameLiveData.setValue(s3_bucket_name);
        // The region is never read from storage, so every new instance starts on this default.
        regionLiveData.setValue("us-east-1");
    }

    /**
     * The fragment's activity's instance. Kotlin callers take it from here: kotlinc cannot read
     * FragmentActivity's supertypes in this build.
     */
    public static AwsCredentialsViewModel of(Fragment fragment) {
        return ViewModelProviders.of(fragment.requireActivity()).get(AwsCredentialsViewModel.class);
    }

    public void setSaveCredentials(boolean saveCredentials) {
        this.saveCredentials = saveCredentials;
    }

    /**
     * Writes both keys as UTF-8 bytes under the same names the constructor reads. It does not
     * touch the LiveData values, and a null argument throws on getBytes.
     */
    public void saveCredentials(String access_key, String secret_key) {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        storage.putBytes("aws_access_key", access_key.getBytes(Charsets.UTF_8));
        storage.putBytes("aws_secret_key", secret_key.getBytes(Charsets.UTF_8));
    }

    public MutableLiveData<String> getAccessKeyLiveData() {
        return accessKeyLiveData;
    }

    public MutableLiveData<String> getRegionLiveData() {
        return regionLiveData;
    }

    public MutableLiveData<String> getSecretKeyLiveData() {
        return secretKeyLiveData;
    }

    public MutableLiveData<String> getBucketNameLiveData() {
        return bucketNameLiveData;
    }

    public void setAccessKey(String accessKey) {
        accessKeyLiveData.setValue(accessKey);
    }

    public void setSecretKey(String secretKey) {
        secretKeyLiveData.setValue(secretKey);
    }

    public void setRegion(String region) {
        regionLiveData.setValue(region);
    }

    public void setSpecificBucket(String bucketName) {
        bucketNameLiveData.setValue(bucketName);
    }

    public boolean isSaveCredentials() {
        return saveCredentials;
    }
}
