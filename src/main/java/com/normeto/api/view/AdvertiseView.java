package com.normeto.api.view;

import com.normeto.api.model.Program;

/**
 * 广告view
 */
public interface AdvertiseView {
    /**
     * 初始化广告view
     */
    void init(Program program);

    /**
     * 播放广告
     */
    void startPlay();

    /**
     * 节目唯一！标识码
     * @return 标识码
     */
    String getCode();

    /**
     * 是否播放
     * @return true|false
     */
    Boolean isPlay();
    /**
     * 是否准备就绪
     * @return true|false
     */
    Boolean isReady();
    /**
     * 是否播放完成
     * @return true|false
     */
    Boolean isComplete();

    /**
     * 设置节目
     * @param mProgram 设置节目
     */
    void setProgram(Program mProgram);

    /**
     * 节目
     * @return 节目
     */
    Program getProgram();

}
