/*
 * Error handler for one service type's discovery. Given an error code, it releases that type's
 * multicast lock and logs the type together with the code.
 */
package com.server.auditor.ssh.client.discovery;

import android.net.wifi.WifiManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import timber.log.Timber;

final class MulticastLockErrorCallback extends Lambda<Unit> implements Function1<Object, Unit> {
   final WifiManager.MulticastLock multicastLock;
   final String serviceType;

   public final void releaseAndLogError(int errorCode) {
      this.multicastLock.release();
      Timber.d("service " + this.serviceType + " error code " + errorCode, new Object[0]);
   }

   @Override
   public Unit invoke(Object errorCode) {
      // The argument is unboxed through Number, so it must be numeric. Anything else fails the
      // cast before the lock is released.
      this.releaseAndLogError(((Number) errorCode).intValue());
      return Unit.INSTANCE;
   }

   MulticastLockErrorCallback(WifiManager.MulticastLock multicastLock, String serviceType) {
      super(1);
      this.multicastLock = multicastLock;
      this.serviceType = serviceType;
   }
}
