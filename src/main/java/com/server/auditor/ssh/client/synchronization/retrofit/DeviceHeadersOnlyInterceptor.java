package com.server.auditor.ssh.client.synchronization.retrofit;

import i.B;
import i.I;
import i.N;

import java.io.IOException;

/**
 * Shared stateless INSTANCE. It adds the device headers only and skips the request.e()/request.a()
 * step the other interceptors run.
 */
public final class DeviceHeadersOnlyInterceptor implements B {
    public static final DeviceHeadersOnlyInterceptor INSTANCE = new DeviceHeadersOnlyInterceptor();

    private DeviceHeadersOnlyInterceptor() {
    }

    @Override
    public final N intercept(B.a_2 chain) throws IOException {
        I.a_2 builder = chain.request().f();
        RetrofitHelper.addDeviceHeaders(builder);
        return chain.a(builder.a());
    }
}
