/*
 * Drives the page's navigation and privacy bridge methods through BridgeTest.call. It checks their
 * effect on the activity stack, on the intents started and on the script each page last evaluated.
 * Every test starts with the "index" page that BridgeTest opens, so pages opened later with
 * open(...) stack above it in order.
 */
package com.pridedor.webview;

import static org.junit.Assert.*;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;

public class NavigationUtilsTest extends BridgeTest {

    /**
     * Adds the navigation bridge namespace, so nav("navigateTo", arg) reaches
     * __native_navigation__.navigateTo with arg as the data field.
     */
    private String nav(String method, String arg) {
        return call("__native_navigation__." + method, arg);
    }

    /** The page asks method for page b; a WebViewActivity for b starts and the page stays or goes. */
    private void assertOpensB(String method, boolean pageCloses) {
        // started() takes the oldest activity start not yet read, so nothing else may have been
        // started earlier in the test.
        nav(method, "{\"url\":\"b\"}");
        Intent in = started();
        assertEquals(WebViewActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("b", in.getStringExtra("url"));
        // Only navigateTo leaves the calling page open; redirectTo and reLaunch both finish it.
        assertEquals(pageCloses, page.isFinishing());
    }

    @Test
    public void navigateToOpensPage() {
        assertOpensB("navigateTo", false);
    }

    @Test
    public void redirectToReplacesPage() {
        assertOpensB("redirectTo", true);
    }

    @Test
    public void reLaunchClearsStack() {
        assertOpensB("reLaunch", true);
    }

    @Test
    public void navigateBackClosesDeltaPages() {
        WebViewActivity b = open("b"), c = open("c");
        // With index, b and c stacked in that order, delta 2 closes the top two pages (c and b)
        // and leaves index open.
        nav("navigateBack", "{\"delta\":2}");
        // Running pending main-thread work lets the closes requested from the bridge thread take
        // effect before the check.
        js(page);
        assertTrue(b.isFinishing() && c.isFinishing());
        assertFalse(page.isFinishing());
    }

    @Test
    public void getCurrentPagesListsKeys() throws Exception {
        open("b");
        // Each key is the class simple name, '#' and the page url, listed oldest first; the bridge
        // answers JSON whose data field holds that list as text.
        assertEquals("[\"WebViewActivity#index\",\"WebViewActivity#b\"]",
                new JSONObject(nav("getCurrentPages", "{}")).getString("data"));
    }

    @Test
    public void sendToWebViewReachesOtherPages() {
        WebViewActivity b = open("b");
        // The data ["x"] arrives at the calling page wrapped as [["x","native"]] through
        // __native_user_cache__.onStoreCommit, while page b evaluates none of it.
        nav("sendToWebView", "[\"x\"]");
        assertTrue(js(page).contains("__native_user_cache__.onStoreCommit"));
        assertTrue(js(page).contains("[[\"x\",\"native\"]]"));
        assertFalse(String.valueOf(js(b)).contains("onStoreCommit"));
    }

    @Test
    public void evaluateJsToWebViewRunsOnNamedPage() {
        WebViewActivity b = open("b");
        // The script in content runs only on the page whose url matches, here index.
        nav("evaluateJsToWebView", "{\"url\":\"index\",\"content\":\"go(1)\"}");
        assertEquals("go(1)", js(page));
        assertNotEquals("go(1)", js(b));
    }

    @Test
    public void closeWebViewClosesNamedPage() {
        WebViewActivity b = open("b");
        nav("closeWebView", "{\"url\":\"b\"}");
        assertTrue(b.isFinishing());
    }

    @Test
    public void closeSplashRemovesSplash() {
        // Type appOnLaunch makes the page show a splash view, which closeSplash removes once
        // main-thread work has run.
        Intent in = new Intent(app, WebViewActivity.class).putExtra("url", "s").putExtra("type", "appOnLaunch");
        WebViewActivity s = org.robolectric.Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
        assertNotNull(s.splashView);
        nav("closeSplash", "{}");
        js(s);
        assertNull(s.splashView);
    }

    @Test
    public void privacyAgreementIsReadAndSet() throws Exception {
        // isPrivacyAgreed answers false on a fresh app and true after setPrivacyAgreed(true), in
        // both cases under the JSON field data.
        assertFalse(new JSONObject(call("__native_privacy__.isPrivacyAgreed", "null")).getBoolean("data"));
        call("__native_privacy__.setPrivacyAgreed", "true");
        assertTrue(new JSONObject(call("__native_privacy__.isPrivacyAgreed", "null")).getBoolean("data"));
    }
}
