package com.teltelin.quicpay.api;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/**
 * Builds the one Retrofit client of the app. The backend address is the system property
 * quicpay.base_url, by default the server on this machine; it must end with a slash.
 */
public class RetrofitClient {

    public static String BASE_URL = System.getProperty("quicpay.base_url", "http://127.0.0.1:8088/");
    private static RetrofitClient mInstance;
    private final Retrofit retrofit;

    private RetrofitClient() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callbackExecutor(mainHandler::post)
                .build();
    }

    public static synchronized RetrofitClient getInstance() {
        String url = System.getProperty("quicpay.base_url", "http://127.0.0.1:8088/");
        if (mInstance == null || !url.equals(BASE_URL)) {
            BASE_URL = url;
            mInstance = new RetrofitClient();
        }
        return mInstance;
    }

    public Api getApi() {
        return retrofit.create(Api.class);
    }
}
