/*
 * Declares a callback that receives the int position of a clicked banner entry.
 */
package com.normeto.api.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
