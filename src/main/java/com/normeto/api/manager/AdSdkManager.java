/*
 * Holds process-wide SDK identity and version constants, and relays events to callbacks the host
 * app registers. The host sets a version callback and an app-action callback. SDK code then calls
 * notifyHasNewVersion, restartApp, rebootSystem or shutdownSystem, which forward to those
 * callbacks. Every relay is a silent no-op until the matching callback is set. A later set
 * replaces the earlier callback, because each slot holds only one listener.
 */
package com.normeto.api.manager;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * 广告SDK管理类
 */
public class AdSdkManager {

    /**
     * SDK 版本基本信息
     **/
    public static final String SDK_ID = "com.example.adsdk";
    private static final String VERSION_NAME = "1.1.7";
    private static final int VERSION_CODE = 117;
    private static final int VERSION_TYPE = 1;
    /**
     * Created lazily by getInstance and shared by all callers afterwards.
     */
    private static AdSdkManager instance;
    private AdSdkVersionCallback versionCallback;
    private AdSdkAppActionCallback appActionCallback;
    private HttpProxyCacheServer proxy;

    /**
     * Uses double-checked locking, so the lock is taken only on calls made while instance is still
     * null.
     */
    public static AdSdkManager getInstance() {
        if (instance == null) {
            synchronized (AdSdkManager.class) {
                if (instance == null) {
                    instance = new AdSdkManager();
                }
            }
        }
        return instance;
    }

    public String getSdkId() {
        return SDK_ID;
    }

    public int getVersionType() {
        return VERSION_TYPE;
    }

    public int getVersionCode() {
        return VERSION_CODE;
    }

    public String getVersionName() {
        return VERSION_NAME;
    }

    public void setVersionCallback(AdSdkVersionCallback versionCallback) {
        this.versionCallback = versionCallback;
    }

    /**
     * Forwards the server-reported version code and URL unchanged; with no callback registered the
     * notice is dropped.
     */
    public void notifyHasNewVersion(Integer versionCode, String url) {
        if (versionCallback != null) {
            versionCallback.hasNewVersion(versionCode, url);
        }
    }

    public void setAppActionCallback(AdSdkAppActionCallback appActionCallback) {
        this.appActionCallback = appActionCallback;
    }

    /**
     * The three system actions are carried out only by the host's AdSdkAppActionCallback; this
     * class performs none of them itself.
     */
    public void restartApp() {
        if (appActionCallback != null) {
            appActionCallback.restartApp();
        }
    }

    public void rebootSystem() {
        if (appActionCallback != null) {
            appActionCallback.rebootSystem();
        }
    }

    public void shutdownSystem() {
        if (appActionCallback != null) {
            appActionCallback.shutdownSystem();
        }
    }

    public interface AdSdkAppActionCallback {
        void restartApp();

        void rebootSystem();

        void shutdownSystem();
    }

    public interface AdSdkVersionCallback {
        void hasNewVersion(Integer versionCode, String url);
    }
}
