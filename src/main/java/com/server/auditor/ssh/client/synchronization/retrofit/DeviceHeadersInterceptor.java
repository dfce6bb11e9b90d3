/*
 * Adds the app-version device header to each request and leaves method, body and other headers as
 * they were; the class holds no state, so one shared INSTANCE serves every client.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class DeviceHeadersInterceptor implements Interceptor {
    public static final DeviceHeadersInterceptor INSTANCE = new DeviceHeadersInterceptor();

    private DeviceHeadersInterceptor() {
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        // Reapplies the original method and body, so only the headers change.
        builder.method(request.method(), request.body());
        RetrofitHelper.addDeviceHeaders(builder);
        return chain.proceed(builder.build());
    }
}
