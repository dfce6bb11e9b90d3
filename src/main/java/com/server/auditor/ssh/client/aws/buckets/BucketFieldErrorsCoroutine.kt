/*
 * Logs a failed bucket access and, on the main dispatcher, sets invalid-input errors on the access
 * key, secret key and bucket name fields of AmazonBucketsFragment.
 */
package com.server.auditor.ssh.client.aws.buckets

import com.server.auditor.ssh.client.iaas.aws.fragments.AmazonBucketsFragment
import androidx.lifecycle.Lifecycle
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun CoroutineScope.bucketFieldErrors(
    fragment: AmazonBucketsFragment,
    ex: RuntimeException
) {
    withContext(Dispatchers.Main) {
        Timber.d(ex)
        // Field errors are set only while the fragment is resumed. Timber still receives the
        // exception when they are not.
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            AmazonBucketsFragment.getAccessKeyEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_access_key_invalid)
            AmazonBucketsFragment.getSecretKeyEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_secret_token_invalid)
            // Unlike accessFieldErrors, this also flags the bucket name; any accessor may return
            // null, and the safe call then skips that field.
            AmazonBucketsFragment.getBucketNameEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_specific_bucket_name_invalid)
        }
    }
}
