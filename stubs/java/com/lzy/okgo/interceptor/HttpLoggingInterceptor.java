/*
 * Stand-in for the OkGo HTTP library, which no package registry serves: logs each request and its
 * reply, with their bodies at Level.BODY.
 */
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {
        /**
         * BODY is the only level, while the library also has NONE, BASIC and HEADERS.
         */
        BODY
    }

    private static final long MAX_LOGGED_BODY = 64 * 1024;
    private final Logger logger;
    private Level printLevel;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level printLevel) {
        this.printLevel = printLevel;
    }

    public void setColorLevel(java.util.logging.Level colorLevel) {
        this.colorLevel = colorLevel;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestBody = "";
        if (printLevel == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            requestBody = " " + buffer.readUtf8();
        }
        // This line is logged even when no level was set, and headers never are, though the
        // library logs them at BODY.
        logger.log(colorLevel, "--> " + request.method() + " " + request.url() + requestBody);
        Response response = chain.proceed(request);
        String responseBody = printLevel == Level.BODY ? " " + response.peekBody(MAX_LOGGED_BODY).string() : "";
        logger.log(colorLevel, "<-- " + response.code() + " " + request.url() + responseBody);
        return response;
    }
}
