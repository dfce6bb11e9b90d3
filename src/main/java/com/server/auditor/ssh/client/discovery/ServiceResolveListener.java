/*
 * Bridges one NSD resolve request back into a suspended coroutine. On success it reports the
 * resolved service to the session's outer listener; on failure it adds one to the session state.
 * Both paths resume the continuation with the service info, so the waiting coroutine never stays
 * suspended.
 */
package com.server.auditor.ssh.client.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.Map;

import kotlinx.coroutines.CancellableContinuation;

public final class ServiceResolveListener implements NsdManager.ResolveListener {
   /**
    * The discovery listener whose session owns the failure count and the outer listener.
    */
   final ServiceDiscoveryListener owner;
   final CancellableContinuation continuation;
   final Map.Entry entry;

   ServiceResolveListener(CancellableContinuation continuation, Map.Entry entry, ServiceDiscoveryListener owner) {
      this.continuation = continuation;
      this.entry = entry;
      this.owner = owner;
   }

   @Override
   public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
      NsdHelper.NsdServiceDiscovery session = this.owner.manager;
      // State is used here as a running count of failed resolutions.
      session.setState(session.getState() + 1);
      // Give up on discovery after too many failed resolutions
      if (this.owner.manager.getState() > 50) {
         // Triggered once the count passes 50, for example when a failure moves it from 50 to 51.
         this.owner.manager.stopServiceDiscovery();
      }

      // Resumed on failure as well, so the awaiting code continues and receives the unresolved
      // info.
      this.continuation.resumeWith(serviceInfo);
   }

   @Override
   public void onServiceResolved(NsdServiceInfo serviceInfo) {
      this.owner.manager.getDiscoveryListener().onServiceFound(serviceInfo);
      this.continuation.resumeWith(serviceInfo);
   }
}
