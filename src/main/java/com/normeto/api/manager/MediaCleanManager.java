/*
 * Deletes stale media files from the download cache directory. A file is removed only when it was
 * last modified more than seven days ago and its title matches no advertId among the programs
 * AdInitializer currently holds for any ad position. Files that are still scheduled therefore
 * survive however old they are. The whole pass runs inside one try block, so any exception ends
 * the remaining cleanup and logs a single message.
 */
package com.normeto.api.manager;

import android.content.Context;
import android.util.Log;

import com.normeto.api.common.utils.FileUtils;
import com.normeto.api.common.utils.MediaFileUtils;
import com.normeto.api.init.AdInitializer;
import com.normeto.api.model.Program;
import com.normeto.api.utils.MediaDownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MediaCleanManager {
    private static final String TAG = "test001";

    public static void cleanMediaData(Context context) {
        try {
            List<String> paths = new ArrayList<>();
            // Only the media cache directory is scanned, although the loop below handles a list of
            // roots.
            paths.add(MediaDownloadUtil.getMediaCacheDir(context).getPath());
            //7天之前的时间
            Calendar calendar = Calendar.getInstance();
            // The cutoff is the current time minus seven calendar days, in epoch milliseconds. For
            // example, if the cutoff comes out as 1000000, a file modified at 999999 is a
            // candidate and one modified at 1000000 is kept.
            calendar.add(Calendar.DATE, -7);
            Long time = calendar.getTime().getTime();
            Log.e(TAG, "cleanMediaData: " + time);

            for (String path : paths) {
                File filePath = new File(path);
                // A missing root is skipped rather than created.
                if (!filePath.exists()) {
                    continue;
                }
                List<String> filesAllName = getFilesAllName(path);
                for (String file : filesAllName) {
                    File f = new File(file);
                    //7天以前的文件
                    if (f.lastModified() < time) {
                        Log.e(TAG, "file.lastModified(): " + f.lastModified() + "time" + time);

                        //不在缓存表中
                        boolean isDelete = true;
                        // The program map is fetched again for every old file, so it reflects the
                        // current schedule at the moment each file is checked.
                        Map<String, List<Program>> map = AdInitializer.getAllAdPosPrograms();
                        if (map != null) {
                            for (String key : map.keySet()) {
                                List<Program> programs = map.get(key);
                                // Positions that have no programs cannot protect a file, so they
                                // are skipped.
                                if (programs == null || programs.size() <= 0) {
                                    continue;
                                }
                                for (Program program : programs) {
                                    // The match uses the file title from MediaFileUtils, so a
                                    // cached file named after an advertId stays as long as any
                                    // position still lists that advertId.
                                    if (MediaFileUtils.getFileTitle(file).equals(program.getAdvertId())) {
                                        isDelete = false;
                                        break;
                                    }
                                }
                                // Once one position protects the file, the remaining positions are
                                // not searched.
                                if (!isDelete) {
                                    break;
                                }
                            }
                        }
                        if (isDelete) {
                            Log.e(TAG, "删除" + file);
                            FileUtils.deleteFile(file);
                        }
                    }

                }

            }
        } catch (Exception e) {
            Log.e(TAG, "error on clean media cache");
        }
    }

    /**
     * 获取指定目录下的所有文件名
     */
    private static List<String> getFilesAllName(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            names.add(files[i].getAbsolutePath());
        }
        return names;
    }
}
