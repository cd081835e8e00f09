// Stand-in for the CJ ad SDK's splash controller (cjsplash.CjSplashAdController, not served by any
// registry): load answers onLoad (onError when the SDK is not initialised or no space id is given);
// showIn puts the 广告 placeholder into the container and answers onShow; a tap on it is onClick, its
// skip label onClose. No ad content is fetched.
package cjsplash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import adsdk.AdPlaceholder;
import adsdk.AdSdkInitCj;
import cjlistener.CjSplashListener;

public class CjSplashAdController {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View adView;
    private CjSplashListener listener;

    public void load(Activity activity, String spaceId, int width, int height, CjSplashListener listener) {
        this.listener = listener;
        handler.post(() -> {
            if (!AdSdkInitCj.initialized) {
                listener.onError("-1", "SDK not initialised");
            } else if (spaceId == null || spaceId.isEmpty()) {
                listener.onError("-2", "no ad space id");
            } else {
                listener.onLoad();
            }
        });
    }

    public void showIn(Activity activity, ViewGroup container) {
        adView = AdPlaceholder.create(activity, "跳过", listener::onClick, () -> {
            container.removeView(adView);
            listener.onClose();
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onShow();
    }
}
