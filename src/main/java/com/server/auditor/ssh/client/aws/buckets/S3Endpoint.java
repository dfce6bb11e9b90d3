package com.server.auditor.ssh.client.aws.buckets;

import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.server.auditor.ssh.client.app.TermiusStorage;

/**
 * Where the S3 clients send their requests: the address in the "aws_s3_endpoint" preference; with
 * none (or an empty one) the SDK's own endpoint for the region.
 */
public final class S3Endpoint {

    public static final String PREFERENCE_KEY = "aws_s3_endpoint";

    private S3Endpoint() {
    }

    /** A client for the key pair in the region (a region id such as "us-east-1"). */
    public static AmazonS3Client createClient(BasicAWSCredentials credentials, String regionName) {
        AmazonS3Client client = new AmazonS3Client(credentials, Region.getRegion(Regions.fromName(regionName)));
        apply(client);
        return client;
    }

    /** Points the client at the endpoint setting; buckets are then addressed by path. */
    public static void apply(AmazonS3Client client) {
        String endpoint = TermiusStorage.getInstance().getPreferences().getString(PREFERENCE_KEY, "");
        if (!TextUtils.isEmpty(endpoint)) {
            client.setEndpoint(endpoint);
            client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
    }
}
