// Stand-in for the app's ad start-up glue (the ad SDKs it prepared are not served by any registry):
// the SDKs themselves are set up by AdSdkInitBeiZi, -Cj, -UniAd and -YiFan, so this only logs the start.
package adsdk;

import android.util.Log;

public class AdStartup {

    public static void prepare() {
        Log.i("AdStartup", "prepare");
    }

    public static void start() {
        Log.i("AdStartup", "start");
    }
}
