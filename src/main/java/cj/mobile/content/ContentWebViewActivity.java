/*
 * Shows the page from the intent's url extra in a WebView while an interstitial ad for the
 * interstitialId extra loads. The page gets JavaScript, DOM storage and zoom without on-screen
 * controls, and can reach native code through a JsBridge bound to the rewardId extra under the
 * name sdkManager. Navigation goes through ContentWebViewClient, and downloads are handed to
 * another app.
 */
package cj.mobile.content;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ad.AdHelper;

import cn.ly.lyad.R;

import web.ContentCallback;
import web.ContentWebViewClient;
import web.JsBridge;

public class ContentWebViewActivity extends Activity {
    public WebView webView;
    public Activity hostActivity;

    public String rewardId;
    public String interstitialId;
    public AdHelper loader = new AdHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ly_activity_content_webview);

        webView = findViewById(R.id.web);
        hostActivity = this;

        rewardId = getIntent().getStringExtra("rewardId");
        interstitialId = getIntent().getStringExtra("interstitialId");

        String url = getIntent().getStringExtra("url");

        // The ad load starts before the WebView is configured; its results go to a ContentCallback
        // that holds this activity.
        loader.loadInterstitial(this,interstitialId,new ContentCallback(this));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//允许使用js

        //支持屏幕缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);

        webSettings.setLoadWithOverviewMode(true);

        //不允许加载http与https混合内容
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDomStorageEnabled(true);
        webView.setDownloadListener(new DownloadHandler(null));
        // Page scripts call the bridge as window.sdkManager.
        webView.addJavascriptInterface(new JsBridge(this,webView,rewardId),"sdkManager");

        webView.setWebViewClient(new ContentWebViewClient(this));

        loadPage(url);
    }


    public void loadPage(String url) {
        webView.loadUrl(url);
    }

    public class DownloadHandler implements DownloadListener {

        public DownloadHandler(ContentWebViewClient client) {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // Hands the download URL to whatever app handles ACTION_VIEW for it; the WebView does
            // not download anything itself.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

    }
}
