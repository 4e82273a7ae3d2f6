/*
 * Stand-in for the OkGo HTTP library, which no package registry serves: the request a call builds.
 * It runs off the main thread on the client given to OkGo, sends a request that failed on the
 * network again up to the retry count, and hands the result to the callback on the main thread.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.HttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request<T, R>> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "OkGo");
        thread.setDaemon(true);
        return thread;
    });

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder method(okhttp3.Request.Builder builder);

    public void execute(AbsCallback<T> callback) {
        EXECUTOR.execute(() -> {
            Response<T> response = call(callback);
            HttpUtils.runOnUiThread(() -> {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            });
        });
    }

    private Response<T> call(AbsCallback<T> callback) {
        try {
            HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Params join the query string for every method, while the library keeps a POST's
                // params out of the URL unless told to splice them in.
                httpUrl.addQueryParameter(param.getKey(), param.getValue());
            }
            okhttp3.Request request = method(new okhttp3.Request.Builder().url(httpUrl.build())).build();
            for (int attempt = 0; ; attempt++) {
                try (okhttp3.Response raw = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
                    // Every reply outside 2xx fails here, while the library fails only 404 and
                    // codes of 500 and up and hands the rest to convertResponse.
                    if (!raw.isSuccessful()) {
                        return Response.error(new IOException("HTTP " + raw.code() + " from " + request.url()));
                    }
                    return Response.success(callback.convertResponse(raw));
                } catch (IOException e) {
                    if (attempt >= OkGo.getInstance().getRetryCount()) {
                        return Response.error(e);
                    }
                }
            }
        } catch (Throwable e) {
            return Response.error(e);
        }
    }
}
