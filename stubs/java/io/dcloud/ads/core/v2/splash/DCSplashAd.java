// Stand-in for the DCloud uni-ad SDK's DCSplashAd (io.dcloud.ads.core.v2.splash, not served by any
// registry): load answers onSplashAdLoad (onError when the SDK was not initialised); showIn puts the
// 广告 placeholder, at the configured size, into the container and answers onShow (no container:
// onShowError); a tap on it is onClick, its skip label onSkip then onClose. No ad content is fetched.
package io.dcloud.ads.core.v2.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

import adsdk.AdPlaceholder;
import adsdk.AdSdkInitUniAd;
import io.dcloud.ads.core.entry.SplashConfig;

public class DCSplashAd {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View adView;
    private DCSplashAdListener listener;
    private SplashConfig config;

    public DCSplashAd(Activity activity) {
        this.activity = activity;
    }

    public void setSplashAdListener(DCSplashAdListener listener) {
        this.listener = listener;
    }

    public void load(SplashConfig config, DCSplashAdLoadListener loadListener) {
        this.config = config;
        handler.post(() -> {
            if (!AdSdkInitUniAd.initialized) {
                loadListener.onError(-1, "SDK not initialised", new JSONArray());
            } else {
                loadListener.onSplashAdLoad();
            }
        });
    }

    public void showIn(ViewGroup container) {
        if (container == null) {
            listener.onShowError(-3, "no container");
            return;
        }
        adView = AdPlaceholder.create(activity, "跳过", listener::onClick, () -> {
            listener.onSkip();
            container.removeView(adView);
            listener.onClose();
        });
        container.addView(adView, new ViewGroup.LayoutParams(config.getWidth(), config.getHeight()));
        listener.onShow();
    }
}
