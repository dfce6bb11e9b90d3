/*
 * Logs a failed credentials check and, on the main dispatcher, marks the access key and secret key
 * fields of AmazonBucketsFragment as invalid; the bucket name field is left alone.
 */
package com.server.auditor.ssh.client.aws.buckets

import com.server.auditor.ssh.client.iaas.aws.fragments.AmazonBucketsFragment
import androidx.lifecycle.Lifecycle
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun CoroutineScope.accessFieldErrors(
    fragment: AmazonBucketsFragment,
    ex: RuntimeException
) {
    withContext(Dispatchers.Main) {
        Timber.d(ex)
        // Below RESUMED only the log entry is written, and a null field from either getter is
        // skipped by the safe call.
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            AmazonBucketsFragment.getAccessKeyEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_access_key_invalid)
            AmazonBucketsFragment.getSecretKeyEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_secret_token_invalid)
        }
    }
}
