package com.server.auditor.ssh.client.cloud.aws.loaders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.ec2.model.Instance;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Loads the instances of a key pair ("access_key", "secret_key") in the regions named by
 * "regions" (region ids, comma-separated), off the main thread. The result is null when a request
 * is refused or fails, else every region's instances in turn.
 */
public class AwsInstancesLoader extends AsyncTaskLoader<List<Instance>> {

    private final String accessKey;
    private final String secretKey;
    private final String regions;

    public AwsInstancesLoader(Context context, Bundle args) {
        super(context);
        accessKey = args.getString("access_key", "");
        secretKey = args.getString("secret_key", "");
        regions = args.getString("regions", "");
    }

    @Override
    public List<Instance> loadInBackground() {
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
        List<Instance> instances = new ArrayList<>();
        try {
            for (String region : regions.split(",")) {
                if (!TextUtils.isEmpty(region.trim())) {
                    instances.addAll(new Ec2Client(credentials, region.trim()).describeInstances());
                }
            }
        } catch (AmazonClientException | IllegalArgumentException e) {
            Timber.e(e);
            return null;
        }
        return instances;
    }
}
