package com.server.auditor.ssh.client.synchronization.retrofit;

import i.B;
import i.I;
import i.N;

import java.io.IOException;

/**
 * Backs getAuthSyncRestInterface(ApiKey). The headerValue, fixed at construction, goes under
 * "Authorization" on every request, followed by the device headers.
 */
public final class DeviceAuthInterceptor implements B {
    private final String headerValue;

    public DeviceAuthInterceptor(String headerValue) {
        this.headerValue = headerValue;
    }

    @Override
    public final N intercept(B.a_2 chain) throws IOException {
        I request = chain.request();
        I.a_2 builder = request.f();

        builder.b("Authorization", headerValue);
        builder.a(request.e(), request.a());
        RetrofitHelper.addDeviceHeaders(builder);

        return chain.a(builder.a());
    }
}
