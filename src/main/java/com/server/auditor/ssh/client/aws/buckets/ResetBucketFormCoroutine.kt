package com.server.auditor.ssh.client.aws.buckets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.resetBucketForm(fragment: AwsImportFragment) {
    withContext(Dispatchers.Main) {
        // Credentials are saved on the main thread before the buckets fragment opens.
        AwsImportFragment.callSaveCredentials(fragment)
        AwsImportFragment.callOpenBucketsFragment(fragment)
    }
}
