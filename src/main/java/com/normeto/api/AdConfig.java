package com.normeto.api;

/**
 * 广告模块的配置信息
 */
public class AdConfig {
    /**
     * ViewPager的滚动速度，时间越大越慢
     */
    public static final int PAGER_SCROLL_DURATION = 1200;
    /**
     * 图片的默认播放时长
     */
    public static final int IMAGE_DEFAULT_DELYED_TIME = 5000;
    /**
     * 更新ViewPager控件
     */
    public static final int UPTATE_VIEWPAGER_SIGN = 100;
    /**
     * 上传节目播放情况，广告位不播放广告
     */
    public static final int UPLOAD_DISPLAY_ONLY_SIGN = 99;
    /**
     * 广告素材存放路径，格式为：/com.smarttech.ad/cache/medias
     */
    public static final String MEDIA_CACHE_PATH = "/com.smarttech.ad/cache/medias";

}
