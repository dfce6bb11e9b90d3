/*
 * Listener for one NSD discovery run. It forwards the start event to the session's outer listener
 * and gathers found services into the session map, keyed by service name. Each run is guarded by
 * timeout coroutines that are launched in the session scope and cancelled through the session job.
 * Failures to start or stop try one more stop, then pass the error code to onFailed.
 */
package com.server.auditor.ssh.client.discovery;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.JobKt;
import timber.log.Timber;

/**
 * Runs one discovery session. Each found service schedules a new completion timeout. On stop,
 * discovery either ends at once or hands the collected services to resolveFoundServices
 * (DiscoveryStoppedCoroutine.kt).
 */
public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
   /**
    * The session shared with ServiceResolveListener, which counts resolve failures on its state
    * and may stop discovery.
    */
   final NsdHelper.NsdServiceDiscovery manager;
   final Function0 onStopped;
   final Function1 onFailed;

   /**
    * Launches a fresh awaitPendingCompletion (PendingCompletionCoroutine.kt) with the given
    * timeout on every call, so the most recent call sets the waiting window.
    */
   private final void scheduleTimeout(int timeout) {
      // Every child of the session job is cancelled first, so earlier timeout coroutines do not
      // pile up alongside the new one.
      JobKt.cancelChildren(this.manager.getJob(), (CancellationException) null);
      CoroutineScope scope = this.manager.getScope();
      BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            (s, continuation) -> PendingCompletionCoroutineKt.awaitPendingCompletion(this, timeout, continuation));
   }

   @Override
   public void onDiscoveryStarted(String regType) {
      this.manager.getDiscoveryListener().onDiscoveryStarted(regType);
      // 15000 is the opening timeout. Each found service later replaces it with the shorter 4000.
      this.scheduleTimeout(15000);
   }

   @Override
   public void onDiscoveryStopped(String serviceType) {
      // Timers are cancelled before branching, so a pending timeout cannot fire while the stop is
      // being handled.
      JobKt.cancelChildren(this.manager.getJob(), (CancellationException) null);
      // With nothing found, onStopped runs at once. Otherwise resolution runs in a coroutine in
      // the session scope.
      if (this.manager.getFoundServices().isEmpty()) {
         this.onStopped.invoke();
      } else {
         CoroutineScope scope = this.manager.getScope();
         BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
               (s, continuation) -> DiscoveryStoppedCoroutineKt.resolveFoundServices(this, continuation));
      }

   }

   @Override
   public void onServiceFound(NsdServiceInfo service) {
      Timber.d("onServiceFound " + service, new Object[0]);
      // Each find restarts the shorter timeout, so the run keeps going while services keep
      // appearing.
      this.scheduleTimeout(4000);
      Map foundServices = this.manager.getFoundServices();
      String serviceName = service.getServiceName();
      // Keyed by service name, so a later service with the same name replaces the earlier entry.
      foundServices.put(serviceName, service);
   }

   @Override
   public void onServiceLost(NsdServiceInfo service) {
      Timber.d("onServiceLost " + service, new Object[0]);
   }

   @Override
   public void onStartDiscoveryFailed(String serviceType, int errorCode) {
      try {
         // Discovery is stopped with this same listener before reporting, and any exception is
         // swallowed so onFailed always receives the code.
         this.manager.getNsdManager().stopServiceDiscovery(this);
      } catch (Exception e) {
         // ignored: discovery may not be running
      }

      this.onFailed.invoke(errorCode);
   }

   @Override
   public void onStopDiscoveryFailed(String serviceType, int errorCode) {
      try {
         // Handled like a start failure: one more stop attempt, then the code goes to onFailed.
         this.manager.getNsdManager().stopServiceDiscovery(this);
      } catch (Exception e) {
         // ignored: discovery may not be running
      }

      this.onFailed.invoke(errorCode);
   }

   /**
    * onStopped runs when a stop arrives with no services found; onFailed receives the integer
    * error code of a failed start or stop.
    */
   ServiceDiscoveryListener(NsdHelper.NsdServiceDiscovery manager, Function0 onStopped, Function1 onFailed) {
      this.manager = manager;
      this.onStopped = onStopped;
      this.onFailed = onFailed;
   }
}
