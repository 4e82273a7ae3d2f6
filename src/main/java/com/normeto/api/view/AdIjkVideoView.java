/*
 * Plays one video program through a MediaPlayer on a TextureView and keeps the isPlay, isReady and
 * isComplete flags that the pager reads. Every load builds a new player that prepares
 * asynchronously. startPlay may come before or after preparation, because the prepared listener
 * starts playback when isPlay is already set. Completion and errors both end in finish. The
 * surface and the player can appear in either order, since whichever comes second attaches the
 * surface.
 */
package com.normeto.api.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.normeto.api.listener.OnVideoStateListener;
import com.normeto.api.model.Program;
import com.normeto.api.utils.MediaDownloadUtil;

import java.io.File;

/**
 * 广告视频view，由Android的MediaPlayer播放视频文件
 */
public class AdIjkVideoView extends TextureView implements AdvertiseView, TextureView.SurfaceTextureListener {
    private static final String TAG = "AdIjkVideoView";
    /*Object*/
    private Program mProgram;  //节目
    private String path;  //文件位置
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private OnVideoStateListener onVideoStateListener;

    /*Status*/
    private boolean isOpenSound; //是否开启声音
    /**
     * Means playback was asked for, not that frames are running. startPlay sets it before the
     * player is ready, and release leaves it unchanged.
     */
    private Boolean isPlay = false; //是否播放
    private Boolean isReady = false; //是否就绪
    private Boolean isComplete = false; //是否播放完成（或无法播放）

    public AdIjkVideoView(Context context) {
        this(context, null);
    }

    public AdIjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdIjkVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    /**
     * MediaPlayer总是使用设备的解码器，无需切换
     */
    public void setEnableMediaCodec(boolean isEnable) {
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Stores the choice even with no player yet. load reapplies it to each new player, so muting
     * survives reloads.
     */
    public void setIsOpenSound(boolean isOpenSound) {
        this.isOpenSound = isOpenSound;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(isOpenSound ? 1f : 0f, isOpenSound ? 1f : 0f);
        }
    }

    public void setOnVideoStateListener(OnVideoStateListener listener) {
        this.onVideoStateListener = listener;
    }

    /**
     * 加载视频文件，准备完成后isReady为true；播放中则开始播放
     */
    public void load() {
        // Releasing the old player first keeps one player per view and resets isReady, so start
        // waits for the new preparation.
        release();
        isComplete = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            isReady = true;
            if (isPlay) {
                start();
            }
        });
        mediaPlayer.setOnCompletionListener(mp -> finish());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "cannot play " + path + ": " + what + "/" + extra);
            finish();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            release();
            return true;
        });
        try {
            mediaPlayer.setDataSource(path);
            setIsOpenSound(isOpenSound);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A data source that cannot be set is treated like a playback error: marked complete,
            // paused and released.
            Log.e(TAG, "cannot play " + path, e);
            finish();
            release();
        }
    }

    public void start() {
        if (mediaPlayer != null && isReady) {
            mediaPlayer.start();
            isPlay = true;
            if (onVideoStateListener != null) {
                onVideoStateListener.onVideoPlaying();
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null && isReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // The listener hears a pause only when isPlay was set, so repeated stop calls report once.
        if (isPlay) {
            isPlay = false;
            if (onVideoStateListener != null) {
                onVideoStateListener.onVideoPause();
            }
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isReady = false;
    }

    private void finish() {
        // isComplete is set first, so it is already true when stop notifies the listener.
        isComplete = true;
        stop();
    }

    /**
     * 初始化广告视频，已缓存的<id>.mp4直接加载，否则先下载
     */
    @Override
    public void init(Program program) {
        this.mProgram = program;
        // The cache name depends only on the program ID, and download saves under the same name,
        // so later inits load the file directly. A new URL under an old ID keeps using the old
        // file.
        File file = new File(MediaDownloadUtil.getMediaCacheDir(getContext()), mProgram.getId() + ".mp4");
        if (MediaDownloadUtil.fileIsExists(file.getPath())) {
            setPath(file.getPath());
            load();
        } else {
            download();
        }
    }

    /**
     * 异步下载视频，完成后加载
     */
    public void download() {
        // Runs saveFile on a background thread and calls load on the main thread. On failure the
        // exception is printed and result is null, so nothing loads and isReady stays false.
        new AsyncTask<Void, Integer, File>() {

            @Override
            protected File doInBackground(Void... params) {
                try {
                    return MediaDownloadUtil.saveFile("AdIjkVideoView: 视频下载", getContext(), mProgram.getUrl(), mProgram.getId() + ".mp4");
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File result) {
                if (result != null) {
                    setPath(result.getPath());
                    load();
                }
            }
        }.execute();
    }

    @Override
    public void startPlay() {
        // Three cases. With no player, load builds one that starts once prepared. A prepared
        // player restarts from 0. A player still preparing is left to its prepared listener.
        isPlay = true;
        isComplete = false;
        if (mediaPlayer == null) {
            load();
        } else if (isReady) {
            mediaPlayer.seekTo(0);
            start();
        }
    }

    @Override
    public String getCode() {
        return mProgram.getId();
    }

    @Override
    public Boolean isPlay() {
        return isPlay;
    }

    @Override
    public Boolean isReady() {
        return isReady;
    }

    @Override
    public Boolean isComplete() {
        return isComplete;
    }

    @Override
    public void setProgram(Program mProgram) {
        this.mProgram = mProgram;
    }

    @Override
    public Program getProgram() {
        return mProgram;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
