/*
 * Base for ViewPager page animations. transformPage hands every page and its offset to the
 * subclass's onTransform, and isPagingEnabled answers false unless a subclass overrides it.
 */
package com.normeto.api.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画的基类：每页的变换由onTransform给出
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * @param position 页面相对当前页的位置，-1 在左，0 居中，1 在右
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }

    public boolean isPagingEnabled() {
        return false;
    }
}
