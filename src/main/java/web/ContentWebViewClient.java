/*
 * Loads http(s) links in the WebView and sends other schemes to an ACTION_VIEW intent.
 */
package web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 内容页：http(s) 链接在页内打开，其它协议交给能打开它的应用。
 */
public class ContentWebViewClient extends WebViewClient {
    public final Activity activity;

    public ContentWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Matches https too; returning false lets the WebView load the page itself.
        if (url.startsWith("http")) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True even if starting the intent threw, so the WebView never loads such a scheme.
        return true;
    }
}
