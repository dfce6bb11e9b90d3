package com.server.auditor.ssh.client.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The async connectivity check answers on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionCheckTest {

    private Boolean check(Context context) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        ConnectionCheckKt.checkConnectionAsync(context, available -> {
            result.set(available);
            return Unit.INSTANCE;
        });
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void reportsWhetherTheNetworkIsUp() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Boolean.TRUE, check(context));

        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(Boolean.FALSE, check(context));
    }
}
