package com.server.auditor.ssh.client.discovery;

import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs when one service type finishes. pendingCount doubles as the index of the next type to scan.
 */
final class DiscoveryFinishedCallback extends Lambda implements Function0 {
   final NsdHelper manager;
   final String serviceType;
   final WifiManager.MulticastLock multicastLock;

   @Override
   public Object invoke() {
      this.onDiscoveryFinished();
      return Unit.INSTANCE;
   }

   public final void onDiscoveryFinished() {
      l.a.b_2.a("finished service " + this.serviceType, new Object[0]);
      this.multicastLock.release();
      NsdHelper.setPendingCount(this.manager, NsdHelper.getPendingCount(this.manager) + 1);
      // Move on to the next service type, or report the end of discovery
      if (NsdHelper.getServiceTypes(this.manager).size() > NsdHelper.getPendingCount(this.manager)) {
         NsdHelper helper = this.manager;
         Object nextServiceType = NsdHelper.getServiceTypes(helper).get(NsdHelper.getPendingCount(this.manager));
         NsdHelper.startWithMulticastLock(helper, (String) nextServiceType);
      } else {
         NsdManager.DiscoveryListener listener = NsdHelper.getDiscoveryListener(this.manager);
         // With no listener set, the end of discovery is not reported at all.
         if (listener != null) {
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
