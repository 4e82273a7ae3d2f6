package com.normeto.api.loader;

import android.widget.ImageView;

/**
 * 图片加载器
 */
public abstract class ImageLoader implements ViewLoaderInterface<ImageView> {
}
