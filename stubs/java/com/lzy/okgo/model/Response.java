/*
 * Stand-in for the OkGo HTTP library, which no package registry serves: the result a callback
 * gets, the parsed body or the exception that ended the call.
 */
package com.lzy.okgo.model;

/**
 * It carries no raw call, reply code or cache flag, unlike the library's Response.
 */
public final class Response<T> {
    private final T body;
    private final Throwable exception;

    private Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body) {
        return new Response<>(body, null);
    }

    public static <T> Response<T> error(Throwable exception) {
        return new Response<>(null, exception);
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }
}
