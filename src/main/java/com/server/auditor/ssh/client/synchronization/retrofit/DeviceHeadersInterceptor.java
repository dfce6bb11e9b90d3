package com.server.auditor.ssh.client.synchronization.retrofit;

import i.B;
import i.I;
import i.N;

import java.io.IOException;

/**
 * Holds no state, so the one shared INSTANCE serves every client. It adds only the device headers,
 * with no Authorization value.
 */
public final class DeviceHeadersInterceptor implements B {
    public static final DeviceHeadersInterceptor INSTANCE = new DeviceHeadersInterceptor();

    private DeviceHeadersInterceptor() {
    }

    @Override
    public final N intercept(B.a_2 chain) throws IOException {
        I request = chain.request();
        I.a_2 builder = request.f();
        builder.a(request.e(), request.a());
        RetrofitHelper.addDeviceHeaders(builder);
        return chain.a(builder.a());
    }
}
