/*
 * Runs when discovery of one service type ends. It releases that type's multicast lock and
 * advances the helper's shared pending counter. It then either starts the next type in the
 * helper's service-type list or, once the list is used up, tells the helper's outer listener that
 * discovery stopped.
 */
package com.server.auditor.ssh.client.discovery;

import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class DiscoveryFinishedCallback extends Lambda<Unit> implements Function0<Unit> {
   final NsdHelper manager;
   final String serviceType;
   final WifiManager.MulticastLock multicastLock;

   @Override
   public Unit invoke() {
      this.onDiscoveryFinished();
      return Unit.INSTANCE;
   }

   public final void onDiscoveryFinished() {
      Timber.d("finished service " + this.serviceType, new Object[0]);
      this.multicastLock.release();
      // The counter is also the index of the next type. With four types, reaching 3 starts index
      // 3, and reaching 4 takes the else branch and ends discovery.
      this.manager.setPendingCount(this.manager.getPendingCount() + 1);
      // Move on to the next service type, or report the end of discovery
      if (this.manager.getServiceTypes().size() > this.manager.getPendingCount()) {
         NsdHelper helper = this.manager;
         Object nextServiceType = helper.getServiceTypes().get(this.manager.getPendingCount());
         helper.startWithMulticastLock((String) nextServiceType);
      } else {
         // The outer listener may be null, in which case the end of discovery is not reported.
         NsdManager.DiscoveryListener listener = this.manager.getDiscoveryListener();
         if (listener != null) {
            // No single service type applies here, so an empty string is passed.
            listener.onDiscoveryStopped("");
         }
      }

   }

   DiscoveryFinishedCallback(NsdHelper manager, String serviceType, WifiManager.MulticastLock multicastLock) {
      super(0);
      this.manager = manager;
      this.serviceType = serviceType;
      this.multicastLock = multicastLock;
   }
}
