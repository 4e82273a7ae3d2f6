/*
 * Prepares the default-ad programs for one ad view tag. It stores the list under the tag, then on
 * a background thread resolves each image or video program to a cached local file, downloading
 * missing files with an AsyncTask. Every program is marked ready and, in most paths, reported to a
 * handler with its tag. For each message, the handler checks whether all of that tag's programs
 * are ready, then gives the list to the tag's AdView and starts playback. Without an application
 * context the list is stored but nothing is prepared.
 */
package com.normeto.api.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.normeto.api.AdConfig;
import com.normeto.api.common.utils.FileUtils;
import com.normeto.api.common.utils.TimeUtil;
import com.normeto.api.init.AdInitializer;
import com.normeto.api.model.Program;
import com.normeto.api.view.AdView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultAdDownloadUtil {

    /**
     * Holds the latest program list per tag. A new call for the same tag replaces the list, so
     * pending messages are judged against the newer list.
     */
    private static Map<String,List<Program>> adViewDefAds = new HashMap<>();

    public static void downloadDefaultAd(String tag,List<Program> programs){


        // Stored before the context check, so the handler can still find the list if no thread is
        // started.
        adViewDefAds.put(tag,programs);

        if(AdInitializer.getApplicationContext()!=null) {
            Thread thread = new Thread(){

                File fileDir;
                String fileUrl = "";
                @SuppressLint("StaticFieldLeak")
                @Override
                public void run() {
                    super.run();

                    for (final Program program : programs) {
                        try {
                            // Content types 1 (image, ".jpg") and 2 (video, ".mp4") are cached as
                            // files. Types of 3 or more need no download and become ready at once
                            // in the else branch below.
                            if(program.getContentType()<3) {

                                // The cache name is built from the program URL plus an extension
                                // chosen by content type.
                                final String fileName = FileUtils.getFileNameNoExtension(program.getUrl());

                                fileDir = MediaDownloadUtil.getMediaCacheDir(AdInitializer.getApplicationContext());

                                if (program.getContentType().equals(1)) {
                                    fileUrl = fileDir.getPath() + "/" + fileName + ".jpg";
                                }else if (program.getContentType().equals(2)) {
                                    fileUrl = fileDir.getPath() + "/" + fileName + ".mp4";
                                }
                                Log.e("test001", "fileUrl: "+fileUrl);
                                // Only the file's existence is checked; an existing file is reused
                                // without downloading again.
                                if(!MediaDownloadUtil.fileIsExists(fileUrl)) {

                                    //实例化AsyncTask，在后台下载文件
                                    AsyncTask<Void, Integer, File> task = new AsyncTask<Void, Integer, File>() {

                                        //后台工作线程
                                        @Override
                                        protected File doInBackground(Void... params) {
                                            File file = null;
                                            try {
                                                // Runs off the main thread. On failure the file
                                                // stays null, so the program stays not ready and no
                                                // message is sent for it.
                                                file = MediaDownloadUtil.saveFile("downloadDefaultAd 默认图片下载", AdInitializer.getApplicationContext(), program.getUrl(), fileName + (program.getContentType().equals(2) ? ".mp4" : ".jpg"));

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return file;
                                        }

                                        //后台执行完任务，UI线程执行
                                        @Override
                                        protected void onPostExecute(File file) {
                                            if (file != null) {
                                                // The URL is switched to the local path before the
                                                // program is marked ready, so the AdView only sees
                                                // local files.
                                                program.setUrl(file.getPath());
                                                program.setReady(true);

                                                Bundle bundle = new Bundle();
                                                bundle.putString("tag",tag);
                                                Message msg = new Message();
                                                msg.what = 0;
                                                msg.setData(bundle);
                                                // The message carries only the tag; the handler
                                                // re-reads that tag's whole list.
                                                mHandler.sendMessage(msg);
                                            }
                                        }

                                        //更新进度，UI线程执行
                                        @Override
                                        protected void onProgressUpdate(Integer... values) {
                                            super.onProgressUpdate(values);
                                        }

                                    };
                                    // On current platforms execute() uses AsyncTask's serial
                                    // executor, so these downloads run one after another.
                                    task.execute();
                                } else {
                                    program.setUrl(fileUrl);


                                    File file = new File(fileUrl);
                                    Log.e("test002", file.getName()+"当前文件的创建时间: "+file.lastModified());
                                    // Reusing a cached file resets its modification time to the
                                    // current time.
                                    file.setLastModified(TimeUtil.getCurrentTimeMillis());
                                    Log.e("test002", file.getName()+"修改文件的创建时间: "+file.lastModified());
                                    program.setReady(true);
                                    Message msg = new Message();
                                    msg.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("tag",tag);
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                }

                            } else {
                                // This path sends the same ready message as the download paths.
                                program.setReady(true);
                                Message msg = new Message();
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("tag",tag);
                                msg.setData(bundle);
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // This program stays not ready, as after a failed download; the others go on.
                            Log.e("downloadDefaultAd", "cannot load program " + program.getId(), e);
                        }
                    }

                }
            };
            thread.start();

        }

    }


    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // If the bundle has no "tag", this becomes the string "null", which finds no list and
            // does nothing.
            String tag = String.valueOf(msg.getData().get("tag"));
            switch (msg.what) {
                case 0:
                    AdView adView = AdInitializer.getAdView4Tag(tag);
                    // Every message checks the whole list. For example, with three programs, the
                    // first two messages find one not ready; the message that arrives after all
                    // three are ready starts playback.
                    Boolean allDone = true;
                    List<Program> programs = adViewDefAds.get(tag);
                    if (programs != null) {
                        for (Program program : programs) {
                            // Every program in the list is set to advertisement type 0 each time a
                            // message is handled, whether or not the list is complete.
                            program.setAdvertisementType(0);
                            if (!program.getReady()) {
                                allDone = false;
                            }
                        }
                        // The tag's position may not be on screen, e.g. after an adDefault command.
                        if(allDone && adView != null) {
                            adView.initDefaultAd(programs);
                            adView.playDefAd();
                        }
                    }
                    break;
            }
        }
    };


    private static String getSystemFilePath(Context context) {
        String mediaDir = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            mediaDir = Environment.getExternalStorageDirectory() + AdConfig.MEDIA_CACHE_PATH;
        } else {
            mediaDir = context.getFilesDir().getAbsolutePath();
            mediaDir = Environment.getExternalStorageDirectory() + AdConfig.MEDIA_CACHE_PATH;
        }
        return mediaDir;
    }
}
