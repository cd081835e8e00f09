// Stand-in for the app's interstitial ad glue (ads.InterstitialAdUtils; the ad SDKs behind it are not
// served by any registry): loads stand-in interstitial ads, keeps them by position + spaceId + platform
// and shows one through InterstitialAdActivity.
package ads;

import android.app.Activity;
import android.content.Intent;

import com.pridedor.ad.AdUtils;
import com.pridedor.ad.InterstitialAdActivity;

import java.util.HashMap;
import java.util.Map;

import bridge.ResultCallback;

public class InterstitialAdUtils {
    static final Map<String, InterstitialAd> ads = new HashMap<>();

    static String key(String position, String spaceId, int platform) {
        return position + "|" + spaceId + "|" + platform;
    }

    /** The callback gets "onLoad" once the ad is ready, or "onError:" and the reason. */
    public static void loadInterstitial(String position, String spaceId, int platform, int version, int timeout,
                                        ResultCallback callback) {
        new InterstitialAd(position, spaceId, platform).load(callback);
    }

    public static InterstitialAd getInterstitialAd(String position, String spaceId, int platform) {
        return ads.get(key(position, spaceId, platform));
    }

    /** The ad's show events ("onShow", "onClick", then "onClose") go to this callback. */
    public static void showInterstitial(String position, String spaceId, int platform, ResultCallback callback) {
        InterstitialAd ad = getInterstitialAd(position, spaceId, platform);
        if (ad != null) {
            ad.showCallback = callback;
        } else {
            callback.onResult("onError:no loaded ad");
        }
        Activity activity = AdUtils.activityRef.get();
        Intent intent = new Intent(activity, InterstitialAdActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("spaceId", spaceId);
        intent.putExtra("index", platform);
        activity.startActivity(intent);
    }
}
