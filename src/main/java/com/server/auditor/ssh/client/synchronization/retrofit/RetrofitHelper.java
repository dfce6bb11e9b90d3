package com.server.auditor.ssh.client.synchronization.retrofit;

import c.e.c.q;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;

import i.F;
import i.I;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Factory for SyncRestInterface instances. Each call builds a new HTTP client and Retrofit, so an
 * interface keeps the Authorization value it was created with and a changed key needs a new
 * interface.
 */
public class RetrofitHelper {
    /**
     * Passed to both timeout setters in buildHttpClientTimeout, so the two limits are always
     * equal.
     */
    private static final int TIMEOUT = 60; // in seconds
    private static final String sAuthorizationHeader = "Authorization";
    private static final String sXDeviceAppVersion = "X-DEVICE-APP-VERSION";
    private static final String API_KEY_FORMAT = "ApiKey %s";
    /**
     * Used only by getOldAuthSyncRestInterface; key abc gives "Token abc".
     */
    private static final String API_KEY_FORMAT_v3 = "Token %s";
    /**
     * Value pattern for the device-token interfaces; key abc gives "DeviceToken abc".
     */
    private static final String API_KEY_OF_DEVICE = "DeviceToken %s";

    public static boolean LOG_NETWORK = true;

    /**
     * Creates base Retrofit builder
     */
    private static Retrofit.Builder getRetrofitBuilder() {
        q gson = new q();

        // serialize nulls
        gson.c();

        return new Retrofit.Builder()
                .baseUrl("https://api.sync.example/")
                .addConverterFactory(GsonConverterFactory.create(gson.a()));
    }

    /**
     * Creates base Retrofit builder
     */
    private static Retrofit.Builder getRetrofitBuilderWithoutSerializeNulls() {
        // Differs from getRetrofitBuilder only by skipping the serialize-nulls step, so null
        // fields are converted differently.
        q gson = new q();

        return new Retrofit.Builder()
                .baseUrl("https://api.sync.example/")
                .addConverterFactory(GsonConverterFactory.create(gson.a()));
    }

    /**
     * Creates base Retrofit object
     */
    public static Retrofit getRetrofit() {
        return getRetrofitBuilder().build();
    }

    /**
     * Creates sync interface without authorization
     */
    public static SyncRestInterface getRegularSyncRestInterface() {
        F.a_2 httpClient = new F.a_2();
        buildHttpClientTimeout(httpClient);
        httpClient.a(DeviceHeadersInterceptor.INSTANCE);
        addLoggingInterceptors(httpClient);
        return createRetrofitInterface(httpClient);
    }

    /**
     * Creates sync interface with authorization
     */
    public static SyncRestInterface getAuthSyncRestInterface(ApiKey apiKey) {
        final String headerValue = String.format(API_KEY_OF_DEVICE, apiKey.getKey());
        F.a_2 httpClient = new F.a_2();
        // The Authorization value is fixed here, so a later key change is not seen by this client.
        httpClient.a(new DeviceAuthInterceptor(headerValue));
        addLoggingInterceptors(httpClient);
        return createRetrofitInterface(httpClient);
    }

    public static SyncRestInterface getAuthSyncRestInterfaceWithoutSerializeNulls(ApiKey apiKey) {
        final String headerValue = String.format(API_KEY_OF_DEVICE, apiKey.getKey());
        F.a_2 httpClient = new F.a_2();
        httpClient.a(new AuthorizationInterceptor(headerValue));
        addLoggingInterceptors(httpClient);
        return createRetrofitInterfaceWithoutSerializeNulls(httpClient);
    }

    public static SyncRestInterface getOldAuthSyncRestInterface(ApiKey apiKey) {
        final String headerValue = String.format(API_KEY_FORMAT_v3, apiKey.getKey());
        F.a_2 httpClient = new F.a_2();
        httpClient.a(new LegacyAuthInterceptor(headerValue));
        addLoggingInterceptors(httpClient);
        return createRetrofitInterface(httpClient);
    }

    /**
     * Reads the stored key on every call, so each new interface uses the key current at that
     * moment.
     */
    public static SyncRestInterface getRestInterfacev3() {
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        final String headerValue = String.format(API_KEY_OF_DEVICE, apiKey.getKey());
        F.a_2 httpClient = new F.a_2();
        httpClient.a(new ApiKeyV3Interceptor(headerValue));
        addLoggingInterceptors(httpClient);
        return createRetrofitInterface(httpClient);
    }

    /**
     * Creates sync interface without authorization
     */

    public static SyncRestInterface getAuthSyncRestInterface() {
        F.a_2 httpClient = new F.a_2();
        httpClient.a(DeviceHeadersOnlyInterceptor.INSTANCE);
        addLoggingInterceptors(httpClient);
        return createRetrofitInterfaceWithoutSerializeNulls(httpClient);
    }


    private static F buildHttpClientTimeout(F.a_2 client) {
        client.b(TIMEOUT, TimeUnit.SECONDS);
        client.a(TIMEOUT, TimeUnit.SECONDS);
        return client.a();
    }

    /**
     * Creates sync interface
     */
    private static SyncRestInterface createRetrofitInterface(F.a_2 httpClient) {
        F client;
        // Timeouts are applied here for every interface, so the factory methods only need to add
        // interceptors.
        client = buildHttpClientTimeout(httpClient);
        Retrofit retrofit = getRetrofitBuilder()
                .client(client)
                .build();

        return retrofit.create(SyncRestInterface.class);
    }

    private static SyncRestInterface createRetrofitInterfaceWithoutSerializeNulls(F.a_2 httpClient) {
        F client;
        client = buildHttpClientTimeout(httpClient);
        Retrofit retrofit = getRetrofitBuilderWithoutSerializeNulls()
                .client(client)
                .build();

        return retrofit.create(SyncRestInterface.class);
    }

    private static void addLoggingInterceptors(F.a_2 httpClient) {
    }

    /**
     * Called from the interceptors on each request, so the app version is read once per request
     * through a fresh MobileDeviceHelper.
     */
    static void addDeviceHeaders(I.a_2 builder) {
        MobileDeviceHelper mobileDeviceHelper = new MobileDeviceHelper();
        builder.a(sXDeviceAppVersion, mobileDeviceHelper.getAppVersion());
    }
}
