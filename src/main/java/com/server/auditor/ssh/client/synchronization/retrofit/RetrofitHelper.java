/*
 * Builds SyncRestInterface clients for the sync server, each with its own OkHttpClient. A public
 * factory picks one interceptor to set headers: a device-key Authorization, an older token form,
 * or device headers only. createRetrofitInterface or its WithoutSerializeNulls twin then applies
 * the 60-second timeouts and wraps the client in Retrofit with a Gson converter. Both Retrofit
 * builders take their base URL from the sync_server_url preference when it is set. The two
 * converter variants differ only in whether null fields are written into request bodies.
 */
package com.server.auditor.ssh.client.synchronization.retrofit;

import com.google.gson.GsonBuilder;

import android.text.TextUtils;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    /**
     * Used as both the read and the connect timeout by buildHttpClientTimeout; the write timeout
     * stays at OkHttp's default.
     */
    private static final int TIMEOUT = 60; // in seconds
    private static final String sAuthorizationHeader = "Authorization";
    private static final String sXDeviceAppVersion = "X-DEVICE-APP-VERSION";
    private static final String API_KEY_FORMAT = "ApiKey %s";
    private static final String API_KEY_FORMAT_v3 = "Token %s";
    /**
     * Prefix for every authorized factory except getOldAuthSyncRestInterface, which uses the
     * "Token %s" form; a key abc becomes "DeviceToken abc".
     */
    private static final String API_KEY_OF_DEVICE = "DeviceToken %s";

    public static boolean LOG_NETWORK = true;
    public static final String SERVER_URL_KEY = "sync_server_url";

    /**
     * Creates base Retrofit builder
     */
    private static Retrofit.Builder getRetrofitBuilder() {
        // With serializeNulls, a null field in a request body goes out as an explicit JSON null
        // instead of being left out.
        GsonBuilder gson = new GsonBuilder();

        // serialize nulls
        gson.serializeNulls();

        return atServerSetting(new Retrofit.Builder()
                .baseUrl("https://api.sync.example/")
                .addConverterFactory(GsonConverterFactory.create(gson.create())));
    }

    /**
     * Creates base Retrofit builder
     */
    private static Retrofit.Builder getRetrofitBuilderWithoutSerializeNulls() {
        // Default Gson drops null fields from serialized bodies, so the server sees them as
        // absent.
        GsonBuilder gson = new GsonBuilder();

        return atServerSetting(new Retrofit.Builder()
                .baseUrl("https://api.sync.example/")
                .addConverterFactory(GsonConverterFactory.create(gson.create())));
    }

    /**
     * The account server's address from the "sync_server_url" setting, where one is set (the
     * tests and the start point it at the server replacement on this machine).
     */
    private static Retrofit.Builder atServerSetting(Retrofit.Builder builder) {
        // Read each time a builder is made, so a changed setting applies to the next interface
        // built; an empty or missing value keeps the default base URL, and Retrofit rejects a
        // value whose path does not end in "/".
        String url = TermiusStorage.getInstance().getPreferences().getString(SERVER_URL_KEY, "");
        return TextUtils.isEmpty(url) ? builder : builder.baseUrl(url);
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
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        buildHttpClientTimeout(httpClient);
        httpClient.addInterceptor(DeviceHeadersInterceptor.INSTANCE);
        addLoggingInterceptors(httpClient);
        return createRetrofitInterface(httpClient);
    }

    /**
     * Creates sync interface with authorization
     */
    public static SyncRestInterface getAuthSyncRestInterface(ApiKey apiKey) {
        final String headerValue = String.format(API_KEY_OF_DEVICE, apiKey.getKey());
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new DeviceAuthInterceptor(headerValue));
        addLoggingInterceptors(httpClient);
        return createRetrofitInterface(httpClient);
    }

    public static SyncRestInterface getAuthSyncRestInterfaceWithoutSerializeNulls(ApiKey apiKey) {
        final String headerValue = String.format(API_KEY_OF_DEVICE, apiKey.getKey());
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // AuthorizationInterceptor sets the same headers as DeviceAuthInterceptor; only the null
        // handling of request bodies differs from getAuthSyncRestInterface(ApiKey).
        httpClient.addInterceptor(new AuthorizationInterceptor(headerValue));
        addLoggingInterceptors(httpClient);
        return createRetrofitInterfaceWithoutSerializeNulls(httpClient);
    }

    public static SyncRestInterface getOldAuthSyncRestInterface(ApiKey apiKey) {
        final String headerValue = String.format(API_KEY_FORMAT_v3, apiKey.getKey());
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // This client sends no X-DEVICE-APP-VERSION header, because LegacyAuthInterceptor never
        // calls addDeviceHeaders.
        httpClient.addInterceptor(new LegacyAuthInterceptor(headerValue));
        addLoggingInterceptors(httpClient);
        return createRetrofitInterface(httpClient);
    }

    public static SyncRestInterface getRestInterfacev3() {
        // Needs a stored key; a null ApiKey throws NullPointerException at getKey().
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        final String headerValue = String.format(API_KEY_OF_DEVICE, apiKey.getKey());
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new ApiKeyV3Interceptor(headerValue));
        addLoggingInterceptors(httpClient);
        return createRetrofitInterface(httpClient);
    }

    /**
     * Creates sync interface without authorization
     */

    public static SyncRestInterface getAuthSyncRestInterface() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Sends no Authorization header and omits null fields, unlike getRegularSyncRestInterface,
        // which writes them as JSON null.
        httpClient.addInterceptor(DeviceHeadersOnlyInterceptor.INSTANCE);
        addLoggingInterceptors(httpClient);
        return createRetrofitInterfaceWithoutSerializeNulls(httpClient);
    }


    /**
     * Sets the timeouts on the given builder itself, so they also hold for any later build from
     * it, and returns a newly built client.
     */
    private static OkHttpClient buildHttpClientTimeout(OkHttpClient.Builder client) {
        client.readTimeout(TIMEOUT, TimeUnit.SECONDS);
        client.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
        return client.build();
    }

    /**
     * Creates sync interface
     */
    private static SyncRestInterface createRetrofitInterface(OkHttpClient.Builder httpClient) {
        OkHttpClient client;
        // Each call yields a new OkHttpClient and Retrofit, so interfaces share no connection
        // pool.
        client = buildHttpClientTimeout(httpClient);
        Retrofit retrofit = getRetrofitBuilder()
                .client(client)
                .build();

        return retrofit.create(SyncRestInterface.class);
    }

    private static SyncRestInterface createRetrofitInterfaceWithoutSerializeNulls(OkHttpClient.Builder httpClient) {
        OkHttpClient client;
        client = buildHttpClientTimeout(httpClient);
        Retrofit retrofit = getRetrofitBuilderWithoutSerializeNulls()
                .client(client)
                .build();

        return retrofit.create(SyncRestInterface.class);
    }

    private static void addLoggingInterceptors(OkHttpClient.Builder httpClient) {
    }

    /**
     * addHeader appends, so a request that already has X-DEVICE-APP-VERSION would send it twice;
     * the version comes from a fresh MobileDeviceHelper on each call.
     */
    static void addDeviceHeaders(Request.Builder builder) {
        MobileDeviceHelper mobileDeviceHelper = new MobileDeviceHelper();
        builder.addHeader(sXDeviceAppVersion, mobileDeviceHelper.getAppVersion());
    }
}
