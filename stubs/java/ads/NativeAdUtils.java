// Stand-in for the app's native ad glue (ads.NativeAdUtils; the ad SDKs behind it are not served by any
// registry): creates stand-in native ads and keeps them by position so the page can close them.
package ads;

import java.util.HashMap;
import java.util.Map;

public class NativeAdUtils {
    private static final Map<String, NativeAd> ads = new HashMap<>();

    public static NativeAd create(String position, String spaceId, int timeout, int version, int width, int height,
                                  int offsetX, int offsetY) {
        NativeAd ad = new NativeAd(spaceId, width, height, offsetX, offsetY);
        ads.put(position, ad);
        return ad;
    }

    public static void close(String position) {
        NativeAd ad = ads.remove(position);
        if (ad != null) {
            ad.close();
        }
    }
}
