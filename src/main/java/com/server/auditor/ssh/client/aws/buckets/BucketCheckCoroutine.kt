/*
 * Checks S3 credentials for AmazonBucketsFragment: with an empty bucket name it lists buckets,
 * otherwise it lists the named bucket's objects. Success leads to resetBucketForm or
 * bucketChosenCoroutine, and a RuntimeException leads to accessFieldErrors or bucketFieldErrors.
 */
package com.server.auditor.ssh.client.aws.buckets

import com.server.auditor.ssh.client.iaas.aws.fragments.AmazonBucketsFragment
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.bucketCheck(
    fragment: AmazonBucketsFragment,
    bucketCredentials: BasicAWSCredentials,
    bucketRegion: Region,
    bucketName: String,
    accessKeyId: String,
    secretAccessKey: String
) {
    val s3Client = AmazonS3Client(bucketCredentials, bucketRegion)
    S3Endpoint.apply(s3Client)
    if (bucketName.isEmpty()) {
        // Bucket listing ignores bucketRegion and uses Regions.DEFAULT_REGION, and
        // S3Endpoint.apply is called again after the region change.
        s3Client.setRegion(Region.getRegion(Regions.DEFAULT_REGION))
        S3Endpoint.apply(s3Client)
        try {
            s3Client.listBuckets()
            resetBucketForm(fragment)
        } catch (ex: RuntimeException) {
            accessFieldErrors(fragment, ex)
        }
    } else {
        try {
            // Any RuntimeException from this listing goes to bucketFieldErrors, which flags the
            // bucket name as well as both keys.
            s3Client.listObjects(bucketName)
            bucketChosenCoroutine(
                fragment,
                bucketCredentials,
                bucketRegion,
                bucketName,
                accessKeyId,
                secretAccessKey
            )
        } catch (ex: RuntimeException) {
            bucketFieldErrors(fragment, ex)
        }
    }
}
