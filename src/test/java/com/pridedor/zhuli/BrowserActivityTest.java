/*
 * Checks BrowserActivity: it loads a url extra or an HTML content extra, takes its title from the
 * page, closes from its left button, and on back goes back in the web history before finishing.
 */
package com.pridedor.zhuli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private static BrowserActivity open(String extra, String value) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(BrowserActivity.class, i).setup().get();
    }

    @Test
    public void showsUrlTakesPageTitleAndClosesOnLeftButton() {
        BrowserActivity a = open("url", "http://127.0.0.1/agreement.html");
        ShadowWebView web = shadowOf(a.webView);
        assertEquals("http://127.0.0.1/agreement.html", web.getLastLoadedUrl());
        // The title bar follows the page title reported to the chrome client.
        web.getWebChromeClient().onReceivedTitle(a.webView, "用户协议");
        assertEquals("用户协议", a.titleText.getText().toString());
        a.leftButton.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void showsHtmlContentAndBackGoesBackInHistoryFirst() {
        BrowserActivity a = open("content", "<p>条款 100% #1</p>");
        ShadowWebView web = shadowOf(a.webView);
        // Content is loaded as Base64 data, so characters such as % and # in the HTML come back
        // unchanged after decoding.
        assertEquals("<p>条款 100% #1</p>", new String(Base64.decode(web.getLastLoadData().data, 0), StandardCharsets.UTF_8));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Back goes back in history while the web view can go back, and finishes the activity only
        // once it cannot.
        web.setCanGoBack(true);
        a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(a.isFinishing());
        web.setCanGoBack(false);
        a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void nothingToShowEnds() {
        // An empty url leaves nothing to show, so the activity finishes at once.
        assertTrue(open("url", "").isFinishing());
    }
}
