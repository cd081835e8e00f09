package web;

import android.app.Activity;

import com.pridedor.zhuli.CustomWebView;

/**
 * Makes the web view of a WebViewActivity.
 */
public class WebViewFactory {

    public static CustomWebView create(Activity activity) {
        return new CustomWebView(activity);
    }
}
