package com.server.auditor.ssh.client.aws.buckets

import androidx.lifecycle.Lifecycle
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import l.a.b_2

internal suspend fun CoroutineScope.bucketFieldErrors(
    fragment: AwsImportFragment,
    ex: RuntimeException
) {
    // Runs on the main thread because it touches the fragment's views.
    withContext(Dispatchers.Main) {
        b_2.a(ex)
        // Field errors are set only while the fragment is resumed. b_2.a still receives the
        // exception when they are not.
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            AwsImportFragment.getAccessKeyEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_access_key_invalid)
            AwsImportFragment.getSecretKeyEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_secret_token_invalid)
            AwsImportFragment.getBucketNameEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_specific_bucket_name_invalid)
        }
    }
}
