/*
 * Finds the media cache directory and downloads a URL into it, sharing one OkHttp client across
 * calls. saveFile blocks on the network, so it has to run off the main thread, as AdIjkVideoView
 * does from an AsyncTask.
 */
package com.normeto.api.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.normeto.api.AdConfig;
import com.normeto.api.common.constant.SPConstants;
import com.normeto.api.common.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 素材下载与缓存目录
 */
public class MediaDownloadUtil {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 素材存放目录：外部存储 + 保存的素材路径（默认AdConfig.MEDIA_CACHE_PATH），不存在时创建
     */
    public static File getMediaCacheDir(Context context) {
        // The saved path is appended as plain text with no separator added, so it must begin with
        // one. The result of mkdirs is ignored.
        File dir = new File(Environment.getExternalStorageDirectory()
                + PreferenceUtils.getString(SPConstants.DEVICE_MEDIA_PATH, AdConfig.MEDIA_CACHE_PATH));
        dir.mkdirs();
        return dir;
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * 下载url到素材目录下的fileName；先写临时文件，完整下载后才改名，失败时抛出异常且不留文件
     */
    public static File saveFile(String logTag, Context context, String url, String fileName) throws IOException {
        File file = new File(getMediaCacheDir(context), fileName);
        File part = new File(file.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                // A non-2xx status throws before any file is opened, and the surrounding try
                // closes the response.
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part + " to " + file);
            }
        } finally {
            // Runs on every path. After a successful rename the .part file is already gone and
            // this deletes nothing.
            part.delete();
        }
        Log.d(logTag, "saved " + url + " as " + file);
        return file;
    }
}
