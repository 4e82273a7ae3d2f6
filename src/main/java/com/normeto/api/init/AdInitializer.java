/*
 * Sets up the ad module and keeps a per-tag registry of ad views and their program lists. init
 * stores the Application, prepares preferences and OkGo, and passes the device ID to
 * DeviceIdUtils. It then polls activation every 5 seconds on a thread and schedules a daily
 * AlarmService alarm; the first successful activation starts the MQTT thread. downloadMedia
 * records a tag's programs, fetches or reuses each media file in the background, and posts one
 * message per ready program to mHandler. mHandler calls the view's pullMediaFinished once all of
 * that tag's programs are ready. initialize must come first, because downloads use the stored
 * Application.
 */
package com.normeto.api.init;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Response;
import com.normeto.api.AdConfig;
import com.normeto.api.common.constant.SPConstants;
import com.normeto.api.common.http.callback.json.JsonCallback;
import com.normeto.api.common.model.BaseJson;
import com.normeto.api.common.utils.AppUtils;
import com.normeto.api.common.utils.DeviceIdUtils;
import com.normeto.api.common.utils.FileUtils;
import com.normeto.api.common.utils.MyPackageManager;
import com.normeto.api.common.utils.PreferenceUtils;
import com.normeto.api.common.utils.TimeUtil;
import com.normeto.api.model.Program;
import com.normeto.api.service.AlarmService;
import com.normeto.api.service.ApiManagerService;
import com.normeto.api.service.MqttConnectService;
import com.normeto.api.utils.MediaDownloadUtil;
import com.normeto.api.view.AdView;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

public final class AdInitializer {
    /**
     * Keeps the activation poll running while it is true; the first successful check sets it to
     * false. It is volatile because the polling thread reads what a callback writes.
     */
    private static volatile Boolean isCheckActivate = true;
    private static Boolean isSend = false;
    private static Application app = null;
    @SuppressLint("StaticFieldLeak")
    private static MqttConnectService mqttConnectService;
    /**
     * Views by tag, as registered with initAdView; a second registration for the same tag replaces
     * the first.
     */
    private static Map<String, AdView> adViews = new HashMap<>();
    /**
     * Program list given to downloadMedia for each tag. mHandler checks readiness against this
     * entry, so a newer list for a tag replaces the one that older downloads report into.
     */
    private static Map<String, List<Program>> adViewPrograms = new HashMap<>();

    /**
     * 初始化广告位组件
     *
     * @param adPosId adPosId
     * @param adView  广告位组件
     */
    public static void initAdView(String adPosId, AdView adView) {
        adViews.put(adPosId, adView);
    }

    public static Application getApplicationContext() {
        return app;
    }

    /**
     * 初始化广告模块
     *
     * @param application 程序上下文
     */
    public static void initialize(Application application) {
        init(application, null);
    }

    /**
     * 初始化广告模块
     *
     * @param application 程序上下文
     * @param deviceId    设备ID，是设备在平台上激活的唯一标识；为null或空时由DeviceIdUtils获取
     */
    public static void initialize(Application application, String deviceId) {
        init(application, deviceId);
    }


    /**
     * 初始化广告模块，并初始化素材存放位置（选填）
     * @param application 程序上下文
     * @param deviceId    设备ID，是设备在平台上激活的唯一标识；为null或空时由DeviceIdUtils获取
     * @param mediaPath   广告素材存放路径，为null时使用默认路径/com.smarttech.ad/cache/medias
     */
    public static void initialize(Application application, String deviceId, String mediaPath) {
        // init runs first because it prepares the preferences that setString writes to below;
        // activation polling has already started by the time the path is stored.
        init(application, deviceId);
        String path = mediaPath;
        // Only null falls back to the default; an empty string is stored as given.
        if (mediaPath == null) {
            path = AdConfig.MEDIA_CACHE_PATH;
        }
        PreferenceUtils.setString(SPConstants.DEVICE_MEDIA_PATH, path);
    }

    /**
     * 初始化广告模块
     *
     * @param application 程序上下文
     * @param deviceId    设备ID，为null或空时由DeviceIdUtils获取
     */
    private static void init(Application application, String deviceId) {

        // Any exception skips the remaining steps; it is logged.
        try {
            // Stored first, because initOkGo and getData both read it.
            app = application;
            PreferenceUtils.initPreference(app, AppUtils.getAppName(app), 0);
            initOkGo();
            getData();
            // Null or empty IDs go to the no-argument overload; both overloads start the
            // activation poll.
            if (deviceId != null && !deviceId.isEmpty()) {
                initDevice(deviceId);
            } else {
                initDevice();
            }


            AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(app.getApplicationContext(), AlarmService.class);
            intent.setAction(AlarmService.ACTION_ALARM);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every init,
            // so setRepeating replaces any alarm set by an earlier call instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getService(app.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // 10秒后首次触发，之后每天重复一次
            long triggerTime = System.currentTimeMillis()+1000*10;
            // 1*1000*60*60*24 = 86,400,000 ms, which fits in an int before it is widened to long.
            long alarmCycle = 1*1000*60*60*24;
            Log.e("test001"," 时间 init: triggerTime  " + triggerTime + "alarmCycle" + alarmCycle);
            am.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, alarmCycle, pendingIntent);

        } catch (Exception e) {
            Log.e("AdInitializer", "initialize failed", e);
        }
    }

    /**
     * Every request gets full-body logging, 60-second read, write and connect timeouts, no caching
     * and a retry count of 3.
     */
    private static void initOkGo() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        builder.addInterceptor(loggingInterceptor);
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(app)
                        .setOkHttpClient(builder.build())
                        .setCacheMode(CacheMode.NO_CACHE)
                        .setCacheTime(CacheEntity.CACHE_NEVER_EXPIRE)
                        .setRetryCount(3);
        // 信任证书设置
        handleSSLHandshake();
    }

    /**
     * 使用系统默认的证书检查
     */
    private static void handleSSLHandshake() {
        // Null key and trust managers select the platform defaults. If creating the context fails,
        // the exception is dropped and the default HttpsURLConnection factory stays as it was.
        try {
            // Use the platform's default trust managers to validate certificate chains
            final SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
        }
    }

    /**
     * Each pass fires an asynchronous check and then sleeps 5 s without waiting for the reply.
     * Several checks can therefore be in flight at once, and requests sent before the success
     * reply still complete.
     */
    private static void checkActivate() {
        new Thread() {
            public void run() {
                super.run();
                while (isCheckActivate) {
                    try {
                        ApiManagerService.checkActivate(new JsonCallback<BaseJson>() {
                            @Override
                            public void onSuccess(Response<BaseJson> response) {
                                BaseJson baseJson = response.body();
                                if (baseJson.isSuccess()) {
                                    // The loop exits at its next check of this flag. Callbacks run
                                    // on the main thread, so only the first success of the requests
                                    // in flight starts the MQTT thread.
                                    boolean first = isCheckActivate;
                                    isCheckActivate = false;
                                    PreferenceUtils.setBoolean(SPConstants.DEVICE_ACTIVATE, true);
                                    if (first) {
                                        checkMqttConnect();
                                    }
                                } else {
                                    // A refusal records the device as not activated, and polling
                                    // carries on.
                                    PreferenceUtils.setBoolean(SPConstants.DEVICE_ACTIVATE, false);
                                }
                            }

                            @Override
                            public void onError(Response<BaseJson> response) {
                                // Network errors change no state; the next pass tries again.
                                Log.e("checkActivate:", "无法连接到服务器，请稍候重试");
                                super.onError(response);
                            }
                        });
                        // An interrupt only cuts this sleep short; the loop keeps polling while
                        // the flag is true.
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }.start();
    }

    /**
     * 判断是否应该获取Mqtt服务
     */
    private static void checkMqttConnect() {
        // Wakes every 30 s and builds the MQTT service only while the field is null; an interrupt
        // ends the thread.
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        if (mqttConnectService == null) {
                            mqttConnectService = new MqttConnectService(app);
                        }
                        Thread.sleep(30000);
                    }
                } catch (InterruptedException e) {
                    return;
                }
            }
        }.start();
    }

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages carry only the tag, so the check below uses whatever list and view are
            // registered for that tag when the message is handled.
            String tag = String.valueOf(msg.getData().get("tag"));
            switch (msg.what) {
                case 0:
                    AdView adView = adViews.get(tag);
                    // Example: with three programs of which two are ready, isReady ends false and
                    // nothing is called. Each message rescans the whole list, so pullMediaFinished
                    // is called for every message handled while all programs are ready.
                    Boolean isReady = true;
                    List<Program> list = adViewPrograms.get(tag);
                    // A tag removed by removeAdView has no list, so late messages for it are
                    // ignored.
                    if (list != null) {
                        for (Program program : list) {
                            if (!program.getReady()) {
                                isReady = false;
                            }
                        }
                        if (isReady) {
                            adView.pullMediaFinished(list);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 通过广告位标签获取广告位对象
     *
     * @param tag 广告位标签
     * @return AdView对象
     */
    public static AdView getAdView4Tag(String tag) {
        // Returns null for tags that were never registered or have been removed.
        if (adViews != null && adViews.get(tag) != null) return adViews.get(tag);
        return null;
    }

    /**
     * 下载媒体
     *
     * @param tag         广告位标签
     * @param programList List<Program>
     */
    public static void downloadMedia(String tag, List<Program> programList) {
        // Recorded before the thread starts, so mHandler can find the list when the first ready
        // message arrives.
        adViewPrograms.put(tag, programList);
        new Thread() {
            public File fileDir;

            @SuppressLint("StaticFieldLeak")
            public void run() {
                super.run();
                for (Program program : programList) {
                    try {
                        String fileUrl = "";
                        // Types 1 and 2 are cached as .jpg and .mp4 files under the media cache
                        // directory; types 3 and above need no file and are marked ready at once.
                        // A null type fails the unboxing here and is logged by the catch below.
                        if (program.getContentType() < 3) {
                            //文件的name  原文件
                            String fileName = FileUtils.getFileNameNoExtension(program.getUrl());
                            fileDir = MediaDownloadUtil.getMediaCacheDir(getApplicationContext());
                            // Example: type 2 with fileName abc gives <cache dir>/abc.mp4. Any
                            // other type below 3 leaves fileUrl empty.
                            if (program.getContentType().equals(1)) {
                                fileUrl = fileDir.getPath() + "/" + fileName + ".jpg";
                            } else if (program.getContentType().equals(2)) {
                                fileUrl = fileDir.getPath() + "/" + fileName + ".mp4";
                            }
                            Log.e("test001", "fileUrl: " + fileUrl);
                            // Cache miss: onPostExecute marks the program ready only when a file
                            // came back. A failed save therefore leaves the program not ready, and
                            // mHandler never reports the tag.
                            if (!MediaDownloadUtil.fileIsExists(fileUrl)) {
                                new AsyncTask<Void, Integer, File>() {
                                    @Override
                                    protected File doInBackground(Void... params) {
                                        File file = null;
                                        try {

                                            if (program.getContentType().equals(1)) {
                                                file = MediaDownloadUtil.saveFile("downloadMedia 图片下载",
                                                        app.getApplicationContext(), program.getUrl(),
                                                        fileName + ".jpg");

                                            } else if (program.getContentType().equals(2)) {
                                                file = MediaDownloadUtil.saveFile("downloadMedia 视频下载",
                                                        app.getApplicationContext(), program.getUrl(),
                                                        fileName + ".mp4");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return file;
                                    }

                                    @Override
                                    protected void onPostExecute(File file) {
                                        if (file != null) {
                                            // From here on the program points at the local file
                                            // instead of its remote URL.
                                            program.setUrl(file.getPath());
                                            program.setReady(true);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("tag", tag);
                                            Message message = new Message();
                                            message.what = 0;
                                            message.setData(bundle);
                                            mHandler.sendMessage(message);
                                            // Removed and rewritten on every ready file, so the
                                            // key ends up holding the path of whichever file was
                                            // handled last, across all tags.
                                            PreferenceUtils.remove(SPConstants.START_PAGE_ADVERTISEMENT_PATH);
                                            PreferenceUtils.setString(SPConstants.START_PAGE_ADVERTISEMENT_PATH, file.getPath());
                                        }
                                    }

                                    @Override
                                    protected void onProgressUpdate(Integer... values) {
                                        super.onProgressUpdate(values);
                                    }
                                }.execute();
                            } else {
                                // Cache hit: the existing file path replaces the remote URL, and
                                // the program is ready without a download.
                                program.setUrl(fileUrl);
                                File f = new File(fileUrl);
                                Log.e("test002", f.getName() + "当前文件的创建时间: " + f.lastModified());
                                f.setLastModified(TimeUtil.getCurrentTimeMillis());
                                Log.e("test002", f.getName() + "修改文件的创建时间: " + f.lastModified());

                                program.setReady(true);
                                Message message = new Message();
                                message.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("tag", tag);
                                message.setData(bundle);
                                mHandler.sendMessage(message);
                                PreferenceUtils.remove(SPConstants.START_PAGE_ADVERTISEMENT_PATH);
                                PreferenceUtils.setString(SPConstants.START_PAGE_ADVERTISEMENT_PATH, fileUrl);
                            }
                        } else {
                            // Content without a file becomes ready at once, with its URL
                            // unchanged.
                            program.setReady(true);
                            Message message = new Message();
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("tag", tag);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // This program stays not ready, as after a failed download; the others go on.
                        Log.e("downloadMedia", "cannot load program " + program.getId(), e);
                    }
                }
            }
        }.start();
    }

    /**
     * Leaves the device ID to DeviceIdUtils, then starts the activation poll.
     */
    private static void initDevice() {
        DeviceIdUtils.getDeviceId(app.getApplicationContext());
        checkActivate();
    }

    private static void initDevice(String deviceId) {
        DeviceIdUtils.saveDeviceID(deviceId);
        checkActivate();
    }

    /**
     * Drops the view and its program list. Download threads still running for the tag keep posting
     * messages, and mHandler ignores them.
     */
    public static void removeAdView(String tag) {
        if (adViews != null && adViews.get(tag) != null) adViews.remove(tag);
        if (adViewPrograms.get(tag) != null) adViewPrograms.remove(tag);

    }

    /**
     * Tags are split on commas without trimming, so "a,b" notifies views a and b while "a, b"
     * looks up " b"; unregistered tags are skipped.
     */
    public static void notifyHasAdMedia(String tags) {
        if (tags != null && tags != "") {
            String[] tagList = tags.split(",");
            for (String tag : tagList) {
                if (adViews.get(tag) != null) {
                    adViews.get(tag).notifyHasMedia();
                }
            }
        }
    }

    /**
     * Returns the live map, so callers see and can change the registry itself.
     */
    public static Map<String, List<Program>> getAllAdPosPrograms() {
        return adViewPrograms;
    }

    /**
     * Yields the external storage directory followed by MEDIA_CACHE_PATH; for example,
     * /sdcard/com.smarttech.ad/cache/medias when that directory is /sdcard.
     */
    private static String getSystemFilePath(Context context) {
        String cachePath;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            cachePath = context.getFilesDir().getAbsolutePath();
            cachePath = Environment.getExternalStorageDirectory() + AdConfig.MEDIA_CACHE_PATH;
        } else {
            cachePath = (Environment.getExternalStorageDirectory() + AdConfig.MEDIA_CACHE_PATH);
        }
        return cachePath;
    }

    /**
     * A fresh MyPackageManager is built on each call, so its stored previous total starts at zero
     * and the figures only reach the log.
     */
    public static void getData() {
        MyPackageManager myPackageManager = new MyPackageManager(getApplicationContext());
        myPackageManager.getData();
    }

}
