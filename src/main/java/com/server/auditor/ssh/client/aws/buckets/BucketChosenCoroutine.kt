package com.server.auditor.ssh.client.aws.buckets

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.model.Bucket
import com.server.auditor.ssh.client.iaas.aws.fragments.AmazonBucketsFragment
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A named bucket that S3 listed: on the main thread the keys are kept (when the form's switch is
 * on) and the bucket, with the keys and its region, goes to the form's listener.
 */
internal suspend fun CoroutineScope.bucketChosenCoroutine(
    fragment: AmazonBucketsFragment,
    bucketCredentials: BasicAWSCredentials,
    bucketRegion: Region,
    bucketName: String,
    accessKeyId: String,
    secretAccessKey: String
) {
    withContext(Dispatchers.Main) {
        AmazonBucketsFragment.callSaveCredentials(fragment)
        AmazonBucketsFragment.getBucketChosenListener(fragment)?.onBucketChosen(
            HostBucketWrapper(
                SftpFragment.S3Connection(accessKeyId, secretAccessKey, Bucket(bucketName), bucketRegion.name)
            )
        )
    }
}
