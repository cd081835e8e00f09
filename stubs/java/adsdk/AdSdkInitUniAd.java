// Stand-in for the app's DCloud uni-ad ad SDK set-up (adsdk.AdSdkInitUniAd; the SDK is not served by any registry):
// init reads the app id the page stored (AdUtils), logs it and marks the SDK initialised; the DCloud uni-ad stand-in loads only then.
package adsdk;

import android.content.Context;
import android.util.Log;

import com.pridedor.ad.AdUtils;

public class AdSdkInitUniAd {
    public static boolean initialized = false;

    public static void init(Context context) {
        String appId = AdUtils.getUniAppId(context);
        initialized = true;
        Log.i("AdSdkInitUniAd", "DCloud uni-ad initialised, appId=" + appId);
    }
}
