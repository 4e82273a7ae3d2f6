/*
 * Starts media-cache cleanup each time it receives a start command. Binding is unsupported because
 * onBind returns null. The work goes to a Handler on the main looper, so cleanMediaData runs on
 * the main thread after onStartCommand returns, not synchronously inside it.
 */
package com.normeto.api.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.normeto.api.manager.MediaCleanManager;

public class AlarmService extends Service {
    public static String ACTION_ALARM = "action_alarm";
    private static final String TAG = "test001";
    /**
     * Bound to the main looper, so posted work always runs on the UI thread, whichever thread
     * created the service.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = this;
        // Posting queues the cleanup instead of running it inline, so onStartCommand returns
        // without waiting for file deletion.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "clean no used media cache start");
                MediaCleanManager.cleanMediaData(context);
                Log.d(TAG, "clean no used media cache finished");
            }
        });
        // Uses the default Service restart behaviour; every start posts another cleanup run.
        return super.onStartCommand(intent, flags, startId);
    }
}
