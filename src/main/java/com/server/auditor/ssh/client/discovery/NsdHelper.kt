package com.server.auditor.ssh.client.discovery

import android.annotation.TargetApi
import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.net.wifi.WifiManager
import android.os.Build

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren

import timber.log.Timber

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class NsdHelper(context: Context) {
    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    private val wifiManager: WifiManager =
        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    // Collect all discoverers for each service type.
    private val discoverers = ArrayList<NsdServiceDiscovery>()

    // Original application discovery event handler.
    @get:JvmName("getDiscoveryListener")
    internal var discoveryListener: NsdManager.DiscoveryListener? = null

    // Pending zeroconf discoverers instances (each for single service type) count.
    @get:JvmName("getPendingCount") @set:JvmName("setPendingCount")
    internal var pendingCount = 0

    // Array of service types that should be discovered with current discoverer.
    @get:JvmName("getServiceTypes")
    internal val serviceTypes = ArrayList<String>()

    /**
     * Clearing the type list first leaves no type queued, then every discoverer created so far is
     * stopped, whether or not it has finished.
     */
    fun stopDiscovery() {
        serviceTypes.clear()
        for (discoverer in discoverers) discoverer.stop()
    }

    /**
     * Throws NoSuchElementException when sshServiceType is empty, because only its first element
     * is started here. The list is copied, so later changes by the caller have no effect.
     */
    fun discover(
        listener: NsdManager.DiscoveryListener,
        sshServiceType: List<String>
    ) {
        // Must be set before starting, because addDiscoverer does nothing while discoveryListener
        // is null.
        discoveryListener = listener
        // A repeat run (a refresh) starts again from the first type.
        pendingCount = 0

        serviceTypes.clear()
        serviceTypes.addAll(sshServiceType)

        // Discovery starts with the first service type.
        startWithMulticastLock(serviceTypes.first())
    }

    /**
     * Each service type gets its own lock, which is handed to both callbacks together with the
     * type.
     */
    @JvmName("startWithMulticastLock")
    internal fun startWithMulticastLock(it: String) {
        val multicastLock = wifiManager.createMulticastLock("multicastLock")
        // Check how it and if it is needed at all
        multicastLock.setReferenceCounted(true)
        val onError = MulticastLockErrorCallback(multicastLock, it)

        val onFinished = DiscoveryFinishedCallback(this, it, multicastLock)

        // Acquired before discovery starts, since Wi-Fi drops multicast packets, which mDNS
        // depends on, unless a multicast lock is held.
        multicastLock.acquire()
        addDiscoverer(it, onFinished, onError)
    }

    private fun addDiscoverer(
        serviceType: String,
        onFinished: () -> Unit,
        onError: (reason: Int) -> Unit
    ) {
        // Without a listener, no discoverer is started or recorded.
        discoveryListener?.let {
            val discovery =
                NsdServiceDiscovery(
                    nsdManager,
                    serviceType,
                    it,
                    onFinished,
                    onError
                )

            discovery.start()
            // Kept so that stopDiscovery can reach it later.
            discoverers += discovery
        }
    }

    class NsdServiceDiscovery(
        @get:JvmName("getNsdManager") internal val nsdManager: NsdManager,
        private val serviceType: String,
        @get:JvmName("getDiscoveryListener") internal val discoveryListener: NsdManager.DiscoveryListener,
        onFinished: () -> Unit,
        onError: (reason: Int) -> Unit
    ) {
        /**
         * Parent of every coroutine launched in scope, so cancelling it cancels them all. The Main
         * dispatcher keeps that work on the main thread.
         */
        @get:JvmName("getJob") internal val job = Job()
        @get:JvmName("getScope") internal val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + job)

        @get:JvmName("getFoundServices") internal val foundServices = HashMap<String, NsdServiceInfo>()

        private val internalListener =
            ServiceDiscoveryListener(
                this,
                onFinished,
                onError
            )

        @get:JvmName("getState") @set:JvmName("setState") internal var state = 0

        /**
         * Stops any discovery process that is in progress.
         * Then stops any services discover pending jobs.
         * It is safe to call this method multiple times.
         */
        fun stop() {
            // Stop any discovery in progress.
            try {
                // Cancel all coroutine jobs (like resolve services job) belongs to discover job
                // of current discoverer instance, before the stop callback launches its own.
                job.cancelChildren()

                stopServiceDiscovery()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        fun start() {
            nsdManager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, internalListener)
        }

        internal fun resolveService(service: NsdServiceInfo, listener: NsdManager.ResolveListener) =
            nsdManager.resolveService(service, listener)

        @JvmName("stopServiceDiscovery") internal fun stopServiceDiscovery() {
            try {
                // NsdManager throws IllegalArgumentException for a listener that is not
                // registered, for example after an earlier stop. The exception is logged and
                // ignored.
                nsdManager.stopServiceDiscovery(internalListener)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    companion object
}
