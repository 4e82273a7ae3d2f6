/*
 * Preference key names; AdInitializer stores activation state, the media path and the latest ready
 * media file path under three of them.
 */
package com.normeto.api.common.constant;

public interface SPConstants {
    /**
     * 设备激活情况
     */
    String DEVICE_ACTIVATE = "DeviceActivate";
    /**
     * 设备ID
     */
    String DEVICE_ID = "AdDeviceId";

    /**
     * 素材存放路径
     */
    String DEVICE_MEDIA_PATH = "AdMediaPath";

    /**
     * 默认广告列表
     */
    String DEVICE_DEFAULT_AD = "AdDefaults_";

    String START_PAGE_ADVERTISEMENT_PATH = "startPageAdvertisementPath";

    String DELETE_DATA_TIME = "DeleteDataTime";

}
