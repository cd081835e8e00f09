/*
 * Launches ContentWebViewActivity with url, rewardId and interstitialId extras and checks what it
 * sets up. That covers the loaded URL, the WebView settings, the JS bridge, its WebViewClient, a
 * shown dialog, and how a download is handed off.
 */
package cj.mobile.content;

import android.content.Intent;
import android.webkit.WebSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import web.ContentWebViewClient;
import web.JsBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentWebViewActivityTest {
    @Test
    public void loadsPageWithSettingsBridgeAndInterstitial() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentWebViewActivity.class)
                .putExtra("url", "http://127.0.0.1:9/content.html").putExtra("rewardId", "rw1")
                .putExtra("interstitialId", "in1");
        ContentWebViewActivity a = Robolectric.buildActivity(ContentWebViewActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(a.webView);
        // The shadow records the URL passed to loadUrl; nothing is fetched.
        assertEquals("http://127.0.0.1:9/content.html", web.getLastLoadedUrl());
        assertTrue(a.webView.getSettings().getJavaScriptEnabled());
        assertTrue(a.webView.getSettings().getDomStorageEnabled());
        // Mixed content is never allowed, so https pages won't load http subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.webView.getSettings().getMixedContentMode());
        // The bridge registered as "sdkManager" carries the rewardId extra.
        assertEquals("rw1", ((JsBridge) web.getJavascriptInterface("sdkManager")).rewardId);
        assertTrue(web.getWebViewClient() instanceof ContentWebViewClient);
        // The interstitialId extra leads to a dialog being shown during setup.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A download start is turned into an ACTION_VIEW intent for the download URL.
        web.getDownloadListener().onDownloadStart("http://127.0.0.1:9/app.apk", "", "", "application/octet-stream", 1);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://127.0.0.1:9/app.apk", viewer.getDataString());
    }
}
