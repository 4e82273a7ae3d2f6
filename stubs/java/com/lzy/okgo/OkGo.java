/*
 * Stand-in for the OkGo HTTP library, which no package registry serves: only the members this SDK
 * calls, doing the work through okhttp3.
 */
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient = new OkHttpClient();
    private int retryCount;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application application) {
        // The Application is ignored, while the library's init keeps it as its context.
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    /**
     * Nothing is cached: every request goes to the network, as CacheMode.NO_CACHE asks.
     */
    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        // The time is dropped here, while the library stores it as the default cache lifetime.
        return this;
    }

    /**
     * How many more times a request that failed on the network is sent again.
     */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
