/*
 * Envelope that Gson fills from a platform reply. Fields absent from the JSON stay false or null.
 */
package com.normeto.api.common.model;

/**
 * 平台接口的返回结果
 */
public class BaseJson<T> {
    private boolean success;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
