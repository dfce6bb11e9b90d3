package com.server.auditor.ssh.client.aws.buckets

import androidx.lifecycle.Lifecycle
import com.server.auditor.ssh.client.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import l.a.b_2

internal suspend fun CoroutineScope.accessFieldErrors(
    fragment: AwsImportFragment,
    ex: RuntimeException
) {
    withContext(Dispatchers.Main) {
        b_2.a(ex)
        // Only the key fields are marked, because this path has no bucket name to blame.
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            AwsImportFragment.getAccessKeyEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_access_key_invalid)
            AwsImportFragment.getSecretKeyEdit(fragment)?.error =
                fragment.getString(R.string.aws_s3_secret_token_invalid)
        }
    }
}
