/*
 * Stand-in for the OkGo HTTP library, which no package registry serves: the callback a request
 * hands its result to. convertResponse runs off the main thread, onSuccess and onError on it.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * There is no onStart or onFinish, so unlike the library nothing is called before or after a
 * request.
 */
public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
