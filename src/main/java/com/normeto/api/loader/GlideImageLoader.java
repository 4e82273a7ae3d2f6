/*
 * Binds a Program to an AdImageView and loads its image from the program URL with Glide.
 * createView supplies the AdImageView that displayView later receives, so displayView must only be
 * given views that createView made.
 */
package com.normeto.api.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.normeto.api.model.Program;
import com.normeto.api.view.AdImageView;

/**
 * 使用Glide图片加载框架，实现图片的加载
 */
public class GlideImageLoader extends ImageLoader {


    @Override
    public void displayView(Context context, Object data, ImageView imageView, boolean isOpenSound) {
        // The casts throw ClassCastException if data is not a Program or the view is not an
        // AdImageView.
        Program program = (Program) data;
        AdImageView simpleImage = (AdImageView) imageView;
        simpleImage.setScaleType(ImageView.ScaleType.FIT_XY);
        simpleImage.setProgram(program);
        // Skipping the memory cache means each display fetches the image again rather than reusing
        // a bitmap Glide kept in memory.
        Glide.with(context).load(program.getUrl()).skipMemoryCache(true).into(imageView);
    }

    @Override
    public ImageView createView(Context context) {
        return new AdImageView(context);
    }
}
