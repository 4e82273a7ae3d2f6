/*
 * Gives a path's file name without its extension, through FileUtils.
 */
package com.normeto.api.common.utils;

public class MediaFileUtils {

    /**
     * 文件名（不含扩展名）
     */
    public static String getFileTitle(String path) {
        return FileUtils.getFileNameNoExtension(path);
    }
}
