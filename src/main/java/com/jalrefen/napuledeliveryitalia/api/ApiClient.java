/*
 * getClient lazily builds one ApiService that all callers share, under a class-level lock so that
 * concurrent first calls build it once. It is rebuilt only when the application instance differs
 * from the one it was built for. The OkHttpClient with 30-second connect and read timeouts is
 * created once and reused across rebuilds.
 */
package com.jalrefen.napuledeliveryitalia.api;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalrefen.napuledeliveryitalia.app.MyAndroidApp;
import com.jalrefen.napuledeliveryitalia.helpers.Config;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit on Config.API_BASE_URL. Callbacks run on the main looper, as on a device.
 */
public class ApiClient {

    private static OkHttpClient okHttpClient;
    private static ApiService apiService;
    private static MyAndroidApp serviceApp;

    public static synchronized ApiService getClient() {
        MyAndroidApp app = MyAndroidApp.getInstance();
        // Rebuilt when the application instance changes, so the executor follows its main looper.
        if (apiService == null || serviceApp != app) {
            // The HTTP client outlives service rebuilds, so its connection pool is kept when the
            // service is recreated.
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
            // Lenient Gson accepts slightly malformed JSON, such as unquoted names, instead of
            // failing the call.
            Gson gson = new GsonBuilder().setLenient().create();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Config.API_BASE_URL)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(ContextCompat.getMainExecutor(app))
                    .build();
            // serviceApp is updated after the new service exists, so the next call with the same
            // application instance returns this service.
            apiService = retrofit.create(ApiService.class);
            serviceApp = app;
        }
        return apiService;
    }
}
