/*
 * Posts and cancels runnables on a Handler bound to the main looper, so each one runs on the main
 * thread whichever thread posts it. removeCallbacksAndMessages(null) clears everything still
 * queued.
 */
package com.normeto.api;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务的Handler
 */
public class WeakHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
