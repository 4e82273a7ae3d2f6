/*
 * Declares a callback pair that signals when video playback starts and when it pauses.
 */
package com.normeto.api.listener;

public interface OnVideoStateListener {
    void onVideoPlaying();

    void onVideoPause();
}
