/*
 * Adds the Authorization value fixed at construction and the app-version device header to each
 * request, then passes the rebuilt request on down the OkHttp chain.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class ApiKeyV3Interceptor implements Interceptor {
    private final String headerValue;

    public ApiKeyV3Interceptor(String headerValue) {
        this.headerValue = headerValue;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        // header() replaces any Authorization value the request already carried.
        builder.header("Authorization", headerValue);
        builder.method(request.method(), request.body());
        RetrofitHelper.addDeviceHeaders(builder);

        return chain.proceed(builder.build());
    }
}
