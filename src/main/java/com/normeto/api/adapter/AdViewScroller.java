/*
 * Ignores the duration the ViewPager asks for and animates every page scroll for mDuration. That
 * value starts at AdConfig.PAGER_SCROLL_DURATION, and setDuration affects only scrolls started
 * afterwards.
 */
package com.normeto.api.adapter;

import android.content.Context;
import android.widget.Scroller;

import com.normeto.api.AdConfig;

/**
 * ViewPager的滚动器，翻页动画时长由setDuration决定
 */
public class AdViewScroller extends Scroller {
    private int mDuration = AdConfig.PAGER_SCROLL_DURATION;

    public AdViewScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
