// Stand-in for the DCloud uni-ad SDK's DCSplashAdLoadListener (io.dcloud.ads.core.v2.splash, not served
// by any registry): the load result, called by the DCSplashAd stand-in.
package io.dcloud.ads.core.v2.splash;

import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;

public interface DCSplashAdLoadListener {
    void onSplashAdLoad();

    void onError(int code, String message, JSONArray details);

    void redBag(View view, FrameLayout.LayoutParams params);
}
