/*
 * Fetches DigitalOcean droplets with OkHttp, one page per request, until the answer has no next
 * link. Each droplet in every page becomes a CloudHost. A non-success status, an I/O error, or any
 * runtime error while reading the JSON returns null instead of a partial list.
 */
package com.server.auditor.ssh.client.cloud.digitalocean.loaders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.iaas.base.CloudHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * Loads the droplets of a DigitalOcean account ("token", its API token) off the main thread, page
 * by page (GET /v2/droplets, following links.pages.next), as cloud hosts: the name, the public IPv4
 * address, the tags and the region as zone. The API's address is the "do_api_endpoint" preference;
 * with none (or an empty one) DigitalOcean's own. The result is null when the token is refused or
 * the request fails.
 */
public class DropletsLoader extends AsyncTaskLoader<List<CloudHost>> {

    public static final String PREFERENCE_KEY = "do_api_endpoint";

    private final String token;

    public DropletsLoader(Context context, Bundle args) {
        super(context);
        token = args.getString("token", "");
    }

    @Override
    public List<CloudHost> loadInBackground() {
        String endpoint = TermiusStorage.getInstance().getPreferences().getString(PREFERENCE_KEY, "");
        if (TextUtils.isEmpty(endpoint)) {
            // The fallback address comes from a string resource.
            endpoint = getContext().getString(R.string.do_api_default_endpoint);
        }
        OkHttpClient client = new OkHttpClient();
        List<CloudHost> hosts = new ArrayList<>();
        try {
            HttpUrl page = HttpUrl.get(endpoint).newBuilder().addPathSegments("v2/droplets")
                    .addQueryParameter("page", "1").addQueryParameter("per_page", "200").build();
            while (page != null) {
                // The token is sent as a Bearer token on every page request.
                Request request = new Request.Builder().url(page).header("Authorization", "Bearer " + token).build();
                JsonObject answer;
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        Timber.e("droplets: HTTP %d", response.code());
                        // Droplets already read from earlier pages are dropped as well.
                        return null;
                    }
                    answer = new JsonParser().parse(response.body().string()).getAsJsonObject();
                }
                // If the answer has no "droplets" array, the loop throws and the catch below
                // returns null.
                for (JsonElement droplet : answer.getAsJsonArray("droplets")) {
                    hosts.add(cloudHost(droplet.getAsJsonObject()));
                }
                JsonObject pages = answer.has("links") ? answer.getAsJsonObject("links").getAsJsonObject("pages") : null;
                // The next link is resolved against the current page URL; without one, or when it
                // cannot be resolved, page becomes null and the loop ends.
                page = pages != null && pages.has("next") ? page.resolve(pages.get("next").getAsString()) : null;
            }
        } catch (IOException | RuntimeException e) {
            Timber.e(e);
            return null;
        }
        return hosts;
    }

    /**
     * Uses the first public IPv4 address, or "" when the droplet has none; the tags are copied in
     * order and the region slug becomes the zone.
     */
    private static CloudHost cloudHost(JsonObject droplet) {
        String address = "";
        for (JsonElement network : droplet.getAsJsonObject("networks").getAsJsonArray("v4")) {
            if ("public".equals(network.getAsJsonObject().get("type").getAsString())) {
                address = network.getAsJsonObject().get("ip_address").getAsString();
                break;
            }
        }
        List<String> tags = new ArrayList<>();
        for (JsonElement tag : droplet.getAsJsonArray("tags")) {
            tags.add(tag.getAsString());
        }
        return new CloudHost(droplet.get("name").getAsString(), address, tags,
                droplet.getAsJsonObject("region").get("slug").getAsString());
    }
}
