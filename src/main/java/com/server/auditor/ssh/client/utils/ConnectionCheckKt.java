package com.server.auditor.ssh.client.utils;

import android.content.Context;

import kotlinx.coroutines.U;

public final class ConnectionCheckKt {
    /**
     * Returns at once. The result reaches the caller only through callback, as a Boolean.
     */
    public static final void checkConnectionAsync(Context context, f.e.a.b_2<? super Boolean, f.l_2> callback) {
        f.e.b.j_2.b(context, "context");
        f.e.b.j_2.b(callback, "callback");
        kotlinx.coroutines.d_2.a(kotlinx.coroutines.F.a(U.b()), null, null, new ConnectionCheckCoroutine(context, callback, null), 3, null);
    }
}
