/*
 * Declares a subclass of AdIjkVideoView that adds no behavior of its own. The three constructors
 * pass their arguments up, and every overridden method only calls or returns the superclass
 * version, so instances play, report state and notify listeners exactly as AdIjkVideoView does.
 */
package com.normeto.api.view;

import android.content.Context;
import android.util.AttributeSet;

import com.normeto.api.listener.OnVideoStateListener;
import com.normeto.api.model.Program;

public class AdIjkVideoThumbImageView extends AdIjkVideoView{
    public AdIjkVideoThumbImageView(Context context) {
        super(context);
    }

    public AdIjkVideoThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdIjkVideoThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each override below only delegates, so playback, download or state logic must change in
     * AdIjkVideoView. Code added here would affect this subclass alone.
     */
    @Override
    public void setEnableMediaCodec(boolean isEnable) {
        super.setEnableMediaCodec(isEnable);
    }

    @Override
    public void load() {
        super.load();
    }

    @Override
    public void setPath(String path) {
        super.setPath(path);
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void init(Program program) {
        super.init(program);
    }

    @Override
    public void download() {
        super.download();
    }

    @Override
    public String getCode() {
        return super.getCode();
    }

    @Override
    public Boolean isPlay() {
        return super.isPlay();
    }

    @Override
    public Boolean isReady() {
        return super.isReady();
    }

    @Override
    public Boolean isComplete() {
        return super.isComplete();
    }

    @Override
    public void setProgram(Program mProgram) {
        super.setProgram(mProgram);
    }

    @Override
    public Program getProgram() {
        return super.getProgram();
    }

    @Override
    public void startPlay() {
        super.startPlay();
    }

    @Override
    public void setOnVideoStateListener(OnVideoStateListener listener) {
        super.setOnVideoStateListener(listener);
    }
}
