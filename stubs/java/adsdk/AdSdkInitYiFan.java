// Stand-in for the app's YF ad SDK set-up (adsdk.AdSdkInitYiFan; the SDK is not served by any registry):
// init reads the app id the page stored (AdUtils), logs it and marks the SDK initialised; the YF stand-in loads only then.
package adsdk;

import android.content.Context;
import android.util.Log;

import com.pridedor.ad.AdUtils;

public class AdSdkInitYiFan {
    public static boolean initialized = false;

    public static void init(Context context) {
        String appId = AdUtils.getYiFanAppId(context);
        initialized = true;
        Log.i("AdSdkInitYiFan", "YF initialised, appId=" + appId);
    }

    public static void setLimitPersonal(boolean limit) {
        Log.i("AdSdkInitYiFan", "YF personalised ads limited: " + limit);
    }
}
