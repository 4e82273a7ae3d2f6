/*
 * Binds a Program to an AdIjkVideoView created by createView. It hands the view the program, its
 * URL as the playback path, and whether sound is on.
 */
package com.normeto.api.loader;

import android.content.Context;
import android.view.View;

import com.normeto.api.model.Program;
import com.normeto.api.view.AdIjkVideoView;

/**
 * 视频加载
 */
public class IjkVideoLoader extends VideoLoader {

    @Override
    public void displayView(Context context, Object data, View view, boolean isOpenSound) {
        // Both casts fail with ClassCastException unless the caller passes a Program and a view
        // that createView produced.
        Program program = (Program) data;
        AdIjkVideoView videoView = (AdIjkVideoView) view;
        videoView.setProgram(program);
        videoView.setPath(program.getUrl());
        videoView.setIsOpenSound(isOpenSound);
    }

    @Override
    public View createView(Context context) {
        return new AdIjkVideoView(context);
    }
}
