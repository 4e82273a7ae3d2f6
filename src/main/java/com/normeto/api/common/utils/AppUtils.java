/*
 * Reads the host app's display label from the package manager.
 */
package com.normeto.api.common.utils;

import android.content.Context;

public class AppUtils {

    /**
     * 应用名称
     */
    public static String getAppName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }
}
