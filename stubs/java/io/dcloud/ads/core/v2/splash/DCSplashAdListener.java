// Stand-in for the DCloud uni-ad SDK's DCSplashAdListener (io.dcloud.ads.core.v2.splash, not served by
// any registry): the shown splash ad's events, called by the DCSplashAd stand-in.
package io.dcloud.ads.core.v2.splash;

public interface DCSplashAdListener {
    void onShow();

    void onSkip();

    void onShowError(int code, String message);

    void onClick();

    void onVideoPlayEnd();

    void onClose();
}
