// Stand-in for the app's native ad (ads.NativeAd; the ad SDKs behind it are not served by any registry):
// shown, the 广告 placeholder is placed in the web view's container at the page's offsets (height 0 =
// its natural height); a tap on it is logged as a click, its close label removes it. Nothing is shown
// without a space id. No ad content is fetched.
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import adsdk.AdPlaceholder;

public class NativeAd {
    private final String spaceId;
    private final int width;
    private final int height;
    private final int offsetX;
    private final int offsetY;
    private View adView;

    NativeAd(String spaceId, int width, int height, int offsetX, int offsetY) {
        this.spaceId = spaceId;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void show(Activity activity, ViewGroup webView) {
        if (spaceId.isEmpty()) {
            Log.w("NativeAd", "no ad space id, nothing shown");
            return;
        }
        adView = AdPlaceholder.create(activity, "关闭", () -> Log.i("NativeAd", "clicked: " + spaceId), this::close);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
                height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        params.leftMargin = offsetX;
        params.topMargin = offsetY;
        ((ViewGroup) webView.getParent()).addView(adView, params);
    }

    void close() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }
}
