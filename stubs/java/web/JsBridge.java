// Stand-in for the CJ ad SDK's `sdkManager` JavaScript interface of the content page (not served by
// any registry): the content pages and their calls are outside; it only holds what the page
// passes in (activity, web view, reward ad id).
package web;

import android.app.Activity;
import android.webkit.WebView;

public class JsBridge {
    public final Activity activity;
    public final WebView webView;
    public final String rewardId;

    public JsBridge(Activity activity, WebView webView, String rewardId) {
        this.activity = activity;
        this.webView = webView;
        this.rewardId = rewardId;
    }
}
