package com.normeto.api.common.constant;

/**
 * MQTT_IP is a broker URI with tcp scheme and port. The paths below are relative to SERVICE_IP.
 * The system properties ad.mqtt and ad.service point both at another platform; ad.mqtt.user and
 * ad.mqtt.password give the broker's account, without which the client connects anonymously.
 */
public interface ApiConstants {
    String MQTT_IP = System.getProperty("ad.mqtt", "tcp://ad-platform.example:1883");
    String SERVICE_IP = System.getProperty("ad.service", "http://ad-platform.example");
    String MQTT_USER = System.getProperty("ad.mqtt.user");
    String MQTT_PASSWORD = System.getProperty("ad.mqtt.password");
    /* 平台基地址 */

    String TERMINAL_CHECK = "/advertise/terminal/check/";   //激活

    String ADVERTISE_LIST = "/advertise/terminal/plan/";  //广告列表

    String TERMINAL_PROGRAM_DISPLAY = "/advertise/terminal/notice";        //上报节目播放

    String TERMINAL_SCREEN_CONFIG = "/advertise/terminal/screen/config/";  //获取屏保、屏保、代付款文件

    String TERMINAL_CONFIRM_PULL_PROGRAM = "/advertise/terminal/notice/play/"; //确认收到Mqtt推送内容

    String TERMINAL_DEFAULT_AD = "/advertise/terminal/ad-default/";  //终端上抽取本默认广告的素材文件内容

    String TERMINAL_PULL_PROGRAM_SYNC = "/advertise/terminal/plan/sync/";//广告列表同步

}
