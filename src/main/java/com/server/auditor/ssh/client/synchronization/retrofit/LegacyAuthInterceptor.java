package com.server.auditor.ssh.client.synchronization.retrofit;

import i.B;
import i.I;
import i.N;

import java.io.IOException;

/**
 * Backs getOldAuthSyncRestInterface with a "Token <key>" value. This is the only auth interceptor
 * here that adds no device headers.
 */
public final class LegacyAuthInterceptor implements B {
    private final String headerValue;

    public LegacyAuthInterceptor(String headerValue) {
        this.headerValue = headerValue;
    }

    @Override
    public final N intercept(B.a_2 chain) throws IOException {
        I request = chain.request();
        I.a_2 builder = request.f();

        builder.b("Authorization", headerValue);
        builder.a(request.e(), request.a());

        return chain.a(builder.a());
    }
}
