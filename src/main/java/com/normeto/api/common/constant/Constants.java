/*
 * Interface constants: a device-ID key and the tag strings for four ad positions: simple, screen
 * saver, payment and banner.
 */
package com.normeto.api.common.constant;

public interface Constants {
    /**
     * 设备ID
     */
    String DEVICE_ID = "DeviceId";

    /**
     * 简约型广告位
     */
    String POSITION_SIMPLE = "currency";
    /**
     * 屏保广告位
     */
    String POSITION_SCREEN = "screenSaver";
    /**
     * 付款广告位
     */
    String POSITION_PAYMENT = "payment";
    /**
     * 横幅广告位
     */
    String POSITION_BANNER = "adviewbanner";
}
