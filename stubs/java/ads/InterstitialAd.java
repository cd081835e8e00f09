// Stand-in for the app's interstitial ad (ads.InterstitialAd; the ad SDKs behind it are not served by
// any registry): a load is ready at once unless no space id is given; shown, it fills the activity with
// the 广告 placeholder; a tap on it is a click, its close label closes the ad and the activity.
package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adsdk.AdPlaceholder;

import bridge.ResultCallback;

public class InterstitialAd {
    private final String position;
    private final String spaceId;
    private final int platform;
    private boolean ready = false;
    private boolean shown = false;
    ResultCallback showCallback;

    InterstitialAd(String position, String spaceId, int platform) {
        this.position = position;
        this.spaceId = spaceId;
        this.platform = platform;
    }

    void load(ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (spaceId.isEmpty()) {
                callback.onResult("onError:no ad space id");
                return;
            }
            ready = true;
            InterstitialAdUtils.ads.put(InterstitialAdUtils.key(position, spaceId, platform), this);
            callback.onResult("onLoad");
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShown() {
        return shown;
    }

    public void show(Activity activity) {
        shown = true;
        activity.setContentView(AdPlaceholder.create(activity, "关闭",
                () -> showCallback.onProgress("onClick"),
                () -> {
                    showCallback.onResult("onClose");
                    activity.finish();
                }));
        showCallback.onProgress("onShow");
    }

    public void destroy() {
        ready = false;
        InterstitialAdUtils.ads.remove(InterstitialAdUtils.key(position, spaceId, platform));
    }
}
