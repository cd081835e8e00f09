// Stand-in for the app's CJ ad SDK set-up (adsdk.AdSdkInitCj; the SDK is not served by any registry):
// init reads the app id the page stored (AdUtils), logs it and marks the SDK initialised; the CJ stand-in loads only then.
package adsdk;

import android.content.Context;
import android.util.Log;

import com.pridedor.ad.AdUtils;

public class AdSdkInitCj {
    public static boolean initialized = false;

    public static void init(Context context) {
        String appId = AdUtils.getCjAppId(context);
        initialized = true;
        Log.i("AdSdkInitCj", "CJ initialised, appId=" + appId);
    }
}
