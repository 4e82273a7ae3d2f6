/*
 * Gives the device an ID that stays the same across calls and restarts, because it is kept in
 * preferences.
 */
package com.normeto.api.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.normeto.api.common.constant.SPConstants;

import java.util.UUID;

/**
 * 设备ID：保存在SPConstants.DEVICE_ID下
 */
public class DeviceIdUtils {

    /**
     * 已保存的设备ID；没有时由设备生成（ANDROID_ID，取不到时为随机UUID）并保存
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // An empty saved value counts as none. Because whatever is chosen gets saved, the random
        // UUID is made at most once, and later calls return it.
        String deviceId = getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            saveDeviceID(deviceId);
        }
        return deviceId;
    }

    /**
     * Only reads. Gives the empty string when nothing is saved yet.
     */
    public static String getDeviceId() {
        return PreferenceUtils.getString(SPConstants.DEVICE_ID, "");
    }

    public static void saveDeviceID(String deviceId) {
        PreferenceUtils.setString(SPConstants.DEVICE_ID, deviceId);
    }
}
