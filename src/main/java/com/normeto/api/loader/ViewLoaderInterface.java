package com.normeto.api.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

/**
 * 视图加载接口
 */
public interface ViewLoaderInterface<T extends View> extends Serializable {

    /**
     * 播放界面时，加载数据
     *
     * @param data 数据对象
     * @param view 实际的视图，由createView产生
     */
    public void displayView(Context context, Object data, T view, boolean isOpenSound);

    /**
     * 创建视图
     */
    public T createView(Context context);
}
