/*
 * Gives the current wall-clock time in milliseconds since the epoch.
 */
package com.normeto.api.common.utils;

public class TimeUtil {

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
