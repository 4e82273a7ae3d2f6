/*
 * Parses a response body into T with Gson and only logs failed requests.
 */
package com.normeto.api.common.http.callback.json;

import android.util.Log;

import com.google.gson.Gson;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求回调：用Gson把返回内容解析为子类给出的泛型类型T
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        // T is read from the direct subclass's type arguments. For example, new
        // JsonCallback<BaseJson<Program>>() {} yields BaseJson<Program>, so Gson fills data as a
        // Program. A raw subclass makes this cast throw.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(response.body().charStream(), type);
    }

    @Override
    public void onError(Response<T> response) {
        Log.e("JsonCallback", "request failed", response.getException());
    }
}
