/*
 * Sets the Authorization header to the value fixed at construction and passes the request on;
 * unlike the other auth interceptors, it adds no device header.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class LegacyAuthInterceptor implements Interceptor {
    private final String headerValue;

    public LegacyAuthInterceptor(String headerValue) {
        this.headerValue = headerValue;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // header() replaces any Authorization value already on the request.
        builder.header("Authorization", headerValue);
        builder.method(request.method(), request.body());

        return chain.proceed(builder.build());
    }
}
