/*
 * Checks WebViewActivity's own behaviour. It covers loading the bundled program, the file-access
 * and mixed-content settings, the launch splash and its timer, registration in MainApplication by
 * url, the back key as agreed with the page, and the show event after a return from background.
 * The @Before reset clears MainApplication's static activity list, started-activity count and
 * background flag, so each test starts with no pages, nothing started and the app in foreground.
 * Back on a stacked page is asynchronous: the activity asks the page through evaluated script and
 * acts when the answer comes back through webView.returnValue with the handler id taken from that
 * script.
 */
package com.pridedor.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.pridedor.zhuli.AppStartTest;
import com.pridedor.zhuli.MainApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.AppUrlProvider;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Before
    public void resetAppState() {
        MainApplication.activities.clear();
        MainApplication.startedActivityCount = 0;
        MainApplication.appInBackground = false;
    }

    /**
     * Creates a page for url and type and runs it through setup. It returns the controller so that
     * tests can drive later lifecycle steps such as pause, restart or destroy.
     */
    static ActivityController<WebViewActivity> open(String url, String type) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("type", type);
        return Robolectric.buildActivity(WebViewActivity.class, i).setup();
    }

    private static String lastJs(WebViewActivity a) {
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    private static int handlerId(String js) {
        // Takes the handler id from a script such as returnValue(7, ...), that is the digits
        // before the comma, so the test can answer that exact request.
        Matcher m = Pattern.compile("returnValue\\((\\d+),").matcher(js);
        assertTrue(js, m.find());
        return Integer.parseInt(m.group(1));
    }

    private static void pressBack(WebViewActivity a) {
        // Back is handled on key up, and idling the looper runs whatever that posts.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensBundledProgramRouteWithLaunchImageAndRegisters() {
        // AppUrlProvider's url opens the bundled program: its index.html sits under
        // files/programs/zhuli and is loaded with the hash route #/, and the page registers under
        // route "/".
        WebViewActivity a = open(new AppUrlProvider().getUrl(), "appOnLaunch").get();
        File entry = new File(a.getFilesDir(), "programs/zhuli/index.html");
        assertTrue(entry.exists());
        assertEquals("file://" + entry.getAbsolutePath() + "#/", shadowOf(a.webView).getLastLoadedUrl());
        assertSame(a, MainApplication.getWebViewActivity("/"));
        assertSame(a, MainApplication.getCurrentWebViewActivity());
        WebSettings settings = a.webView.getSettings();
        // Both file-URL access flags must stay off, and mixed content is never allowed.
        assertFalse(settings.getAllowUniversalAccessFromFileURLs() || settings.getAllowFileAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        assertNotNull(a.splashView);
        // The splash view is still there at 2.9 s and gone by 3.1 s, so its timer ends between
        // those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNotNull(a.splashView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(a.splashView);

        WebViewActivity b = open("/", "appOnLaunch").get();
        // The page can also close the splash early through closeSplash, which clears both the view
        // and the splashVisible flag.
        b.webView.call("__native_navigation__.closeSplash", "{\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(b.splashView);
        assertFalse(b.splashVisible);
    }

    @Test
    public void closingOlderPageOfSameUrlKeepsNewerRegistered() {
        ActivityController<WebViewActivity> older = open("/same", "");
        WebViewActivity newer = open("/same", "").get();
        // Destroying the older of two pages with the same url must not unregister the newer one,
        // which registered last.
        older.destroy();
        assertSame(newer, MainApplication.getWebViewActivity("/same"));
    }

    @Test
    public void emptyUrlEnds() {
        // An empty url leaves nothing to load, so the page finishes right after setup.
        assertTrue(open("", "appOnLaunch").get().isFinishing());
    }

    @Test
    public void backOnLastPageFinishes() {
        // With only one page open, back finishes it without asking the page.
        WebViewActivity a = open("/", "appOnLaunch").get();
        pressBack(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backWithSeveralPagesObeysThePage() {
        // With two pages open, back asks the top page through onBackPress. An answer with allow
        // false keeps the page and shows the answer's message; allow true finishes it.
        open("/", "appOnLaunch");
        WebViewActivity second = open("/detail", "").get();
        pressBack(second);
        String js = lastJs(second);
        assertTrue(js, js.contains("\"__native_system__.onBackPress\""));
        second.webView.returnValue(handlerId(js), "{\"allow\":false,\"message\":\"请先保存\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isFinishing());
        assertNotNull(AppStartTest.findText(second.getWindow().getDecorView(), "请先保存"));

        pressBack(second);
        // The finish here takes effect without idling the looper after the answer.
        second.webView.returnValue(handlerId(lastJs(second)), "{\"allow\":true}");
        assertTrue(second.isFinishing());
    }

    @Test
    public void returnFromBackgroundSendsAppShow() {
        ActivityController<WebViewActivity> c = open("/", "appOnLaunch");
        // Stopping the only started page puts the app in background. Restarting it brings the app
        // back and sends onAppShow to the page.
        c.pause().stop();
        assertTrue(MainApplication.getAppInBackground());
        c.restart().resume();
        assertFalse(MainApplication.getAppInBackground());
        assertTrue(lastJs(c.get()), lastJs(c.get()).contains("\"__native_system__.onAppShow\""));
    }
}
