// Stand-in for the Beizi ad SDK's SplashAd (com.beizi.fusion, not served by any registry): a load
// answers onAdLoaded (or onAdFailedToLoad when the SDK is not initialised or no space id is given),
// show puts the 广告 placeholder into the container and answers onAdShown; a tap on it is onAdClicked,
// its skip label onAdClosed. No ad content is fetched.
package com.beizi.fusion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import adsdk.AdPlaceholder;
import adsdk.AdSdkInitBeiZi;

public class SplashAd {
    private final Context context;
    private final String spaceId;
    private final AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View adView;
    private boolean canceled = false;

    public SplashAd(Context context, View skipView, String spaceId, AdListener listener, long totalTime) {
        this.context = context;
        this.spaceId = spaceId;
        this.listener = listener;
    }

    public void loadAd(int width, int height) {
        handler.post(() -> {
            if (canceled) return;
            if (!AdSdkInitBeiZi.initialized) {
                listener.onAdFailedToLoad(-1);
            } else if (spaceId == null || spaceId.isEmpty()) {
                listener.onAdFailedToLoad(-2);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    public void show(ViewGroup container) {
        adView = AdPlaceholder.create(context, "跳过", listener::onAdClicked, () -> {
            removeView();
            listener.onAdClosed();
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShown();
    }

    public void reportNotShow() {
        Log.i("BeiziSplashAd", "loaded ad not shown: " + spaceId);
    }

    public void cancel(Context context) {
        canceled = true;
        removeView();
    }

    private void removeView() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
