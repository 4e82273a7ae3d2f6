/*
 * One advertised program as Gson parses it from the platform's JSON. Only url and ready are
 * changed after parsing, and advertisementType has a setter but no getter.
 */
package com.normeto.api.model;

/**
 * 节目：平台下发的一条广告（由Gson从JSON解析）
 */
public class Program {
    private String id;
    private String advertId;
    private String url;
    /**
     * 内容类型：1 图片，2 视频，3及以上无文件
     */
    private Integer contentType;
    /**
     * 图片的播放时长（毫秒）
     */
    private int duration;
    /**
     * 来源：6 表示不上报播放
     */
    private int source;
    private int advertisementType;
    /**
     * 素材文件是否已就绪
     */
    private boolean ready;

    public String getId() {
        return id;
    }

    public String getAdvertId() {
        return advertId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Boxed, so this is null when the reply had no contentType; unboxing it without a check would
     * throw.
     */
    public Integer getContentType() {
        return contentType;
    }

    public int getDuration() {
        return duration;
    }

    public int getSource() {
        return source;
    }

    public void setAdvertisementType(int advertisementType) {
        this.advertisementType = advertisementType;
    }

    /**
     * False after parsing unless the JSON says otherwise, until setReady changes it.
     */
    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
