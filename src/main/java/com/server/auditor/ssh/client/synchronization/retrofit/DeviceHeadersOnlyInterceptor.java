/*
 * Adds just the app-version device header to each request before passing it on; it keeps no state,
 * so the single INSTANCE can be shared.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class DeviceHeadersOnlyInterceptor implements Interceptor {
    public static final DeviceHeadersOnlyInterceptor INSTANCE = new DeviceHeadersOnlyInterceptor();

    private DeviceHeadersOnlyInterceptor() {
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        // newBuilder() already carries over method and body, so nothing else needs copying.
        Request.Builder builder = chain.request().newBuilder();
        RetrofitHelper.addDeviceHeaders(builder);
        return chain.proceed(builder.build());
    }
}
