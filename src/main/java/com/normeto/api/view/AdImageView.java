/*
 * Shows a downloaded program image as a timed advertisement through the AdvertiseView contract.
 * init stores the program and builds a cache path from its id. It then either shows the existing
 * file or starts a background download that shows it when done. startPlay stamps the start time,
 * and isComplete compares elapsed time with the program duration, clearing the playing flag once
 * it is reached. init must run before getCode, isComplete or download, since each reads mProgram.
 */
package com.normeto.api.view;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.normeto.api.AdConfig;
import com.normeto.api.model.Program;
import com.normeto.api.utils.MediaDownloadUtil;

import java.io.File;

/**
 * 广告图片Imageview
 */
public class AdImageView extends ImageView implements AdvertiseView {
    /*Object*/
    private Program mProgram;  //节目

    /*Status*/
    private Boolean isPlay = false; //是否播放
    private Boolean isReady = false; //是否就绪
    private String fileUrl = "";  //文件位置
    private long playTime;  //播放时间


    public AdImageView(Context context) {
        super(context);
    }

    public AdImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化广告ImageView
     *
     * @param program 节目实体
     */
    @Override
    public void init(Program program) {
        this.mProgram = program;

        // The path is external storage, then AdConfig.MEDIA_CACHE_PATH, then the program id plus
        // .jpg, so an id of 42 maps to 42.jpg in that folder.
        this.fileUrl = Environment.getExternalStorageDirectory() + AdConfig.MEDIA_CACHE_PATH + "/" + mProgram.getId() + ".jpg";
        setScaleType(ScaleType.FIT_XY);

        isReady = MediaDownloadUtil.fileIsExists(fileUrl);
        if (!isReady) {
            download();
        } else {
            isReady = true;
            setImageURI(Uri.parse(fileUrl));
        }
    }

    /**
     * 异步下载图片
     */
    public void download() {
        new AsyncTask<Void, Integer, File>() {

            @Override
            protected File doInBackground(Void... params) {
                File file = null;
                try {
                    // onPostExecute shows fileUrl rather than the returned file, so this relies on
                    // saveFile writing id.jpg to the same folder init used.
                    file = MediaDownloadUtil.saveFile("AdImageView: 图片下载", getContext(), mProgram.getUrl(), mProgram.getId() + ".jpg");
                } catch (Exception e) {
                    // A failed download returns null, which leaves the view empty and the isReady
                    // field false; nothing retries.
                    e.printStackTrace();
                }
                return file;
            }

            @Override
            protected void onPostExecute(File result) {
                if (result != null) {
                    isReady = true;
                    setImageURI(Uri.parse(fileUrl));
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
            }

        }.execute();
    }

    /**
     * 节目唯一！标识码
     *
     * @return 标识码
     */
    @Override
    public String getCode() {
        return mProgram.getId();
    }

    /**
     * 是否播放
     *
     * @return true|false
     */
    @Override
    public Boolean isPlay() {
        return this.isPlay;
    }

    /**
     * 是否准备就绪
     *
     * @return true|false
     */
    @Override
    public Boolean isReady() {
        // Returns true whatever the download state, without reading the isReady field.
        return true;
    }

    /**
     * 是否播放完成
     *
     * @return true|false
     */
    @Override
    public Boolean isComplete() {
        // Duration is compared with elapsed milliseconds: with playTime 1000, now 6000 and
        // duration 5000, the ad counts as complete. If startPlay was never called, playTime is 0
        // and the check passes at once.
        boolean result = (System.currentTimeMillis() - playTime) >= mProgram.getDuration();
        if (result) isPlay = false;
        return result;
    }

    /**
     * 设置节目
     *
     * @param mProgram 设置节目
     */
    @Override
    public void setProgram(Program mProgram) {
        // Only swaps the program; fileUrl and the shown image keep what init set.
        this.mProgram = mProgram;
    }

    /**
     * 节目
     *
     * @return 节目
     */
    @Override
    public Program getProgram() {
        return this.mProgram;
    }

    /**
     * 开始播放
     */
    @Override
    public void startPlay() {
        this.isPlay = true;
        this.playTime = System.currentTimeMillis();
    }
}
