package com.example.redhat.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.example.redhat.constants.Constants;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client on Constants.BASE_URL, or on the URL of the system property
 * "redhat.base_url" when it is set (the backend stand-in on this machine).
 */
public class RetrofitClient {

    /**
     * Callbacks run on the main thread, as the screens that enqueue calls expect.
     */
    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static Retrofit getRetrofitInstance() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("redhat.base_url", Constants.BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD)
                .build();
    }
}
