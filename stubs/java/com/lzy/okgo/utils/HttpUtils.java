/*
 * Stand-in for the OkGo HTTP library, which no package registry serves.
 */
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public class HttpUtils {

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
