/*
 * Pulls file names out of paths or URLs and deletes plain files.
 */
package com.normeto.api.common.utils;

import java.io.File;

/**
 * 文件名与文件操作，路径或URL均可，如".../banner.png"的名称为"banner"
 */
public class FileUtils {

    public static String getFileNameNoExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        // Only the last dot counts: "a.tar.gz" gives "a.tar", and a name with no dot comes back
        // whole.
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    private static String getFileName(String path) {
        // Cuts after the later of the last '/' and the platform separator. With neither present,
        // max(-1, -1) + 1 is 0 and the whole string is the name.
        return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar)) + 1);
    }
}
