/*
 * On the main dispatcher, saves the fragment's credentials and then opens the buckets fragment, in
 * that order; bucketCheck calls it after a successful bucket listing.
 */
package com.server.auditor.ssh.client.aws.buckets

import com.server.auditor.ssh.client.iaas.aws.fragments.AmazonBucketsFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.resetBucketForm(fragment: AmazonBucketsFragment) {
    withContext(Dispatchers.Main) {
        AmazonBucketsFragment.callSaveCredentials(fragment)
        AmazonBucketsFragment.callOpenBucketsFragment(fragment)
    }
}
