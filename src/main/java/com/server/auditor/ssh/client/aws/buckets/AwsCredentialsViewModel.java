package com.server.auditor.ssh.client.aws.buckets;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.storage.keyvalue.KeyValueStorage;

import kotlin.text.Charsets;

/**
 * Shared credential state, fetched per activity by the fragments and dialog. The constructor seeds
 * it from storage, and missing entries become empty strings rather than null.
 */
public class AwsCredentialsViewModel extends ViewModel {
    private s<String> accessKeyLiveData = new s<>();
    private s<String> secretKeyLiveData = new s<>();
    private s<String> regionLiveData = new s<>();
    private s<String> bucketNameLiveData = new s<>();


    /**
     * Defaults to true, so an import persists keys unless the switch is turned off.
     */
    private boolean saveCredentials = true;

    public AwsCredentialsViewModel() {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        String access_key = new String(storage.getBytes("aws_access_key", new byte[0]));
        String secret_key = new String(storage.getBytes("aws_secret_key", new byte[0]));
        String s3_bucket_name = new String(storage.getBytes("aws_s3_bucket_name", new byte[0]));

        accessKeyLiveData.b(access_key);
        secretKeyLiveData.b(secret_key);
        bucketNameLiveData.b(s3_bucket_name);
        // The region is not persisted. It starts as "us-east-1", matching AwsImportFragment's
        // default.
        regionLiveData.b("us-east-1");
    }

    public void setSaveCredentials(boolean saveCredentials) {
        this.saveCredentials = saveCredentials;
    }

    /**
     * Writes only the two keys, not the bucket name, and leaves the live data unchanged.
     */
    public void saveCredentials(String access_key, String secret_key) {
        KeyValueStorage storage = TermiusStorage.getInstance().getKeyValueStorage();
        storage.putBytes("aws_access_key", access_key.getBytes(Charsets.UTF_8));
        storage.putBytes("aws_secret_key", secret_key.getBytes(Charsets.UTF_8));
    }

    public s<String> getAccessKeyLiveData() {
        return accessKeyLiveData;
    }

    public s<String> getRegionLiveData() {
        return regionLiveData;
    }

    public s<String> getSecretKeyLiveData() {
        return secretKeyLiveData;
    }

    public s<String> getBucketNameLiveData() {
        return bucketNameLiveData;
    }

    public boolean isSaveCredentials() {
        return saveCredentials;
    }
}
