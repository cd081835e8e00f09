// Stand-in for the Beizi ad SDK's AdListener (com.beizi.fusion, not served by any registry):
// the splash ad's events, called by the SplashAd stand-in.
package com.beizi.fusion;

public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdClosed();

    void onAdTick(long millisUntilFinished);
}
