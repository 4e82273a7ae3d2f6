package com.normeto.api.loader;

import android.view.View;

/**
 * 视频加载器
 */
public abstract class VideoLoader implements ViewLoaderInterface<View> {
}
