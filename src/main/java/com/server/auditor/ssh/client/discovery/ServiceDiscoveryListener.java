package com.server.auditor.ssh.client.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.Map;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.E;
import kotlinx.coroutines.pa;

/**
 * Runs one discovery session. Each found service schedules a new completion timeout. On stop,
 * discovery either ends at once or hands the collected services to DiscoveryStoppedCoroutine.
 */
public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
   final NsdHelper.DiscoverySession manager;
   final Function0 onStopped;
   final Function1 onFailed;

   /**
    * Launches a fresh PendingCompletionCoroutine with the given timeout on every call, so the most
    * recent call sets the waiting window.
    */
   private final void scheduleTimeout(int timeout) {
      pa.b(NsdHelper.DiscoverySession.getJob(this.manager));
      E scope = NsdHelper.DiscoverySession.getScope(this.manager);
      PendingCompletionCoroutine coroutine = new PendingCompletionCoroutine(this, timeout, null);
      kotlinx.coroutines.d_2.a(scope, null, null, coroutine, 3, null);
   }

   @Override
   public void onDiscoveryStarted(String regType) {
      NsdHelper.DiscoverySession.getDiscoveryListener(this.manager).onDiscoveryStarted(regType);
      // 15000 covers the wait before anything is found; each found service then schedules a
      // shorter 4000 window.
      this.scheduleTimeout(15000);
   }

   @Override
   public void onDiscoveryStopped(String serviceType) {
      pa.b(NsdHelper.DiscoverySession.getJob(this.manager));
      // With nothing found there is nothing to resolve, so onStopped runs directly.
      if (NsdHelper.DiscoverySession.getFoundServices(this.manager).isEmpty()) {
         this.onStopped.invoke();
      } else {
         E scope = NsdHelper.DiscoverySession.getScope(this.manager);
         DiscoveryStoppedCoroutine coroutine = new DiscoveryStoppedCoroutine(this, null);
         kotlinx.coroutines.d_2.a(scope, null, null, coroutine, 3, null);
      }

   }

   @Override
   public void onServiceFound(NsdServiceInfo service) {
      l.a.b_2.a("onServiceFound " + service, new Object[0]);
      this.scheduleTimeout(4000);
      Map foundServices = NsdHelper.DiscoverySession.getFoundServices(this.manager);
      String serviceName = service.getServiceName();
      // Keyed by service name, so a second service with the same name replaces the first.
      foundServices.put(serviceName, service);
   }

   @Override
   public void onServiceLost(NsdServiceInfo service) {
      l.a.b_2.a("onServiceLost " + service, new Object[0]);
   }

   @Override
   public void onStartDiscoveryFailed(String serviceType, int errorCode) {
      // Stopping is tried before reporting. Any exception is swallowed, and onFailed always
      // receives the error code.
      try {
         NsdHelper.DiscoverySession.getNsdManager(this.manager).stopServiceDiscovery(this);
      } catch (Exception e) {
         // ignored: discovery may not be running
      }

      this.onFailed.invoke(errorCode);
   }

   @Override
   public void onStopDiscoveryFailed(String serviceType, int errorCode) {
      try {
         NsdHelper.DiscoverySession.getNsdManager(this.manager).stopServiceDiscovery(this);
      } catch (Exception e) {
         // ignored: discovery may not be running
      }

      this.onFailed.invoke(errorCode);
   }

   ServiceDiscoveryListener(NsdHelper.DiscoverySession manager, Function0 onStopped, Function1 onFailed) {
      this.manager = manager;
      this.onStopped = onStopped;
      this.onFailed = onFailed;
   }
}
