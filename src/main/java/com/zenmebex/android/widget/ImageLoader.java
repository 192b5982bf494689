package com.zenmebex.android.widget;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches images over HTTP for WebImageView and the maps. Responses go through a 20 MB disk cache
 * in the app's cache directory; a response that says nothing about caching is kept for a day, so
 * prefetched images are served from the cache later.
 */
public class ImageLoader {

    private static ImageLoader instance;

    final OkHttpClient http;

    ImageLoader(Context context) {
        http = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), "images"), 20L * 1024 * 1024))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    if (response.isSuccessful() && response.header("Cache-Control") == null && response.header("Expires") == null) {
                        return response.newBuilder().header("Cache-Control", "max-age=86400").build();
                    }
                    return response;
                })
                .build();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Queues a GET of url; the callback runs on an OkHttp thread and must close the body.
     */
    public Call asyncRequest(String url, Callback callback) {
        Call call = http.newCall(new Request.Builder().url(url).build());
        call.enqueue(callback);
        return call;
    }

    public void cancelRequest(Call call) {
        call.cancel();
    }
}
