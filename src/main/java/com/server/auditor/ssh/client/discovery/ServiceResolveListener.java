package com.server.auditor.ssh.client.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.Map;

/**
 * Resolves one entry found during discovery and resumes continuation on both failure and success,
 * so the waiting coroutine continues either way.
 */
public final class ServiceResolveListener implements NsdManager.ResolveListener {
   final DiscoveryStoppedCoroutine owner;
   final kotlinx.coroutines.i_2 continuation;
   final Map.Entry entry;

   ServiceResolveListener(kotlinx.coroutines.i_2 continuation, Map.Entry entry, DiscoveryStoppedCoroutine owner) {
      this.continuation = continuation;
      this.entry = entry;
      this.owner = owner;
   }

   @Override
   public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
      // Failures are counted on the shared session, so the limit of 50 covers every resolve in
      // that session, not one service.
      NsdHelper.DiscoverySession session = this.owner.outer.manager;
      NsdHelper.DiscoverySession.setState(session, NsdHelper.DiscoverySession.getState(session) + 1);
      // Give up on discovery after too many failed resolutions
      if (NsdHelper.DiscoverySession.getState(this.owner.outer.manager) > 50) {
         NsdHelper.DiscoverySession.stopServiceDiscovery(this.owner.outer.manager);
      }

      // Resumes with the unresolved info this callback received.
      this.continuation.resumeWith(serviceInfo);
   }

   @Override
   public void onServiceResolved(NsdServiceInfo serviceInfo) {
      // Resolved services are passed to the session's own listener before resuming.
      NsdHelper.DiscoverySession.getDiscoveryListener(this.owner.outer.manager).onServiceFound(serviceInfo);
      this.continuation.resumeWith(serviceInfo);
   }
}
