/*
 * Shared contract that PixelView forwards to its image or video child: playback control, volume,
 * corner radius and scale type.
 */
package com.jk.ad.view.widget;

import com.jk.ad.view.ad.AdView;

public interface IPixelView {
    void pauseAd();

    void releaseAd();

    void resumeAd();

    void setRadius(float radius);
    void setScaleType(int scaleType);
    void setVolume(boolean audioOn);
    void startAd(int startTime, AdView.OnAdPlayListener onAdPlayListener);
    void startAd(AdView.OnAdPlayListener onAdPlayListener);
    void stopAd();
}
