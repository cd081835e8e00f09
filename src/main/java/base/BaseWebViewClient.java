package base;

import android.content.Context;
import android.webkit.WebViewClient;

import com.pridedor.zhuli.CustomWebView;

/**
 * The web view client of CustomWebView; pages load inside the web view.
 */
public class BaseWebViewClient extends WebViewClient {

    public Context context;

    public CustomWebView webView;

    public BaseWebViewClient(Context context) {
        this.context = context;
    }

    public void setWebView(CustomWebView webView) {
        this.webView = webView;
    }
}
