/*
 * Starts the connection check without blocking the caller. Both arguments are checked for null at
 * once, and then a ConnectionCheckCoroutine holding them is launched on the IO dispatcher.
 */
package com.server.auditor.ssh.client.utils;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class ConnectionCheckKt {
    public static final void checkConnectionAsync(Context context, Function1<? super Boolean, Unit> callback) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // The new CoroutineScope is tied to no lifecycle, and nothing here cancels it when the
        // caller goes away.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new ConnectionCheckCoroutine(context, callback, null));
    }
}
