package com.mivonia.professionalFrench.services;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the web API client for a base URL. When the system property msd.server is set (for
 * instance "http://127.0.0.1:8089"), it takes the place of the base URL's scheme, host and port;
 * the path is kept.
 */
public class RetrofitRestClient {

    public static final String SERVER_PROPERTY = "msd.server";

    public ApiService urlInfoRetrofit(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl(baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks touch views: deliver them on the main thread, as Retrofit does on Android
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        return retrofit.create(ApiService.class);
    }

    /** The url with its scheme, host and port replaced by the msd.server setting, when it is set. */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return url;
        }
        URI uri = URI.create(url);
        return server + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
    }
}
