// Stand-in for the YF ad SDK's YFSplashListener (com.pribefen.android.core.splash, not served by any
// registry): the splash ad's events, called by the YFAdSplashAds stand-in.
package com.pribefen.android.core.splash;

import com.pribefen.android.model.YFAdError;

public interface YFSplashListener {
    void onAdSuccess();

    void onAdExposure();

    void onAdRenderFailed();

    void onAdFailed(YFAdError error);

    void onAdClicked();

    void onAdClosed();
}
