/*
 * Puts the device-key Authorization value fixed at construction and the app-version device header
 * on each request, keeping its method and body, then lets the chain proceed.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class DeviceAuthInterceptor implements Interceptor {
    private final String headerValue;

    public DeviceAuthInterceptor(String headerValue) {
        this.headerValue = headerValue;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // header() replaces, rather than appends to, any Authorization header already present.
        builder.header("Authorization", headerValue);
        builder.method(request.method(), request.body());
        RetrofitHelper.addDeviceHeaders(builder);

        return chain.proceed(builder.build());
    }
}
