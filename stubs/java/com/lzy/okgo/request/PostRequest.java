/*
 * Stand-in for the OkGo HTTP library, which no package registry serves: a POST request with the
 * body given to upRequestBody.
 */
package com.lzy.okgo.request;

import okhttp3.RequestBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private RequestBody requestBody;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    protected okhttp3.Request.Builder method(okhttp3.Request.Builder builder) {
        return builder.post(requestBody);
    }
}
