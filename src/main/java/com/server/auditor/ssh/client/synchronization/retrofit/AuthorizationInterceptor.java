package com.server.auditor.ssh.client.synchronization.retrofit;

import i.B;
import i.I;
import i.N;

import java.io.IOException;

/**
 * Backs getAuthSyncRestInterfaceWithoutSerializeNulls. It puts headerValue under "Authorization"
 * and then adds the device headers to every request.
 */
public final class AuthorizationInterceptor implements B {
    private final String headerValue;

    public AuthorizationInterceptor(String headerValue) {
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
