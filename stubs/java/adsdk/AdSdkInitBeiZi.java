// Stand-in for the app's Beizi ad SDK set-up (adsdk.AdSdkInitBeiZi; the SDK is not served by any registry):
// init reads the app id (AdUtils.getFixedAppId), logs it and marks the SDK initialised; the Beizi stand-in loads only then.
package adsdk;

import android.content.Context;
import android.util.Log;

import com.pridedor.ad.AdUtils;

public class AdSdkInitBeiZi {
    public static boolean initialized = false;

    public static void init(Context context) {
        String appId = AdUtils.getFixedAppId(context);
        initialized = true;
        Log.i("AdSdkInitBeiZi", "Beizi initialised, appId=" + appId);
    }

    public static void setLimitPersonal(boolean limit) {
        Log.i("AdSdkInitBeiZi", "Beizi personalised ads limited: " + limit);
    }
}
