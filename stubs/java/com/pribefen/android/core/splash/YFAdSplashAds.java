// Stand-in for the YF ad SDK's YFAdSplashAds (com.pribefen.android.core.splash, not served by any
// registry): loadOnly answers onAdSuccess (or onAdFailed when the SDK is not initialised or no space id
// is given); showAds puts the 广告 placeholder into the container and answers onAdExposure (no container:
// onAdRenderFailed); a tap on it is onAdClicked, its skip label onAdClosed. No ad content is fetched.
package com.pribefen.android.core.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pribefen.android.model.YFAdError;

import adsdk.AdPlaceholder;
import adsdk.AdSdkInitYiFan;

public class YFAdSplashAds {
    private final YFSplashListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View adView;
    private boolean destroyed = false;

    public YFAdSplashAds(Activity activity, YFSplashListener listener) {
        this.listener = listener;
    }

    public void loadOnly(String spaceId) {
        handler.post(() -> {
            if (destroyed) return;
            if (!AdSdkInitYiFan.initialized) {
                listener.onAdFailed(new YFAdError(-1, "SDK not initialised"));
            } else if (spaceId == null || spaceId.isEmpty()) {
                listener.onAdFailed(new YFAdError(-2, "no ad space id"));
            } else {
                listener.onAdSuccess();
            }
        });
    }

    public void showAds(Activity activity, ViewGroup container) {
        if (container == null) {
            listener.onAdRenderFailed();
            return;
        }
        adView = AdPlaceholder.create(activity, "跳过", listener::onAdClicked, () -> {
            removeView();
            listener.onAdClosed();
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdExposure();
    }

    public void destroy() {
        destroyed = true;
        removeView();
    }

    private void removeView() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
