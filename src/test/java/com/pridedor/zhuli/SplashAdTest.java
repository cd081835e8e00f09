/*
 * Tests the splash-screen ad path. AdUtils is given SDK switches and a splash-ad setting, and
 * SplashActivity then shows an ad in adsFl. It opens WebViewActivity only once the ad ends,
 * whether by close, by a click and return, by a failed load or by the timeout. With no SDK enabled
 * or with the splash ad off, the web view opens at once. setUp stores privacy agreement and gets
 * AdUtils, and each test sets the switches it needs before starting a splash.
 */
package com.pridedor.zhuli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridedor.ad.AdUtils;
import com.pridedor.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import privacy.PermissionPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private AdUtils ads;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication().getSharedPreferences(PermissionPrefs.PREFS_NAME, 0).edit()
                .putBoolean(PermissionPrefs.KEY_AGREED, true).commit();
        // A bare Activity is enough to obtain the AdUtils instance whose settings the tests then
        // change.
        ads = AdUtils.getInstance(Robolectric.buildActivity(Activity.class).get(), null);
    }

    private static JSONObject json(String s) throws Exception {
        // Lets the tests write JSON with single quotes: each ' becomes ", so {'enable':true}
        // parses as {"enable":true}.
        return new JSONObject(s.replace('\'', '"'));
    }

    /**
     * Turns on all four SDK switches; with none of them on, the splash skips the ad.
     */
    private void enableAll() throws Exception {
        ads.setBeiZis(json("{'enable':true}"));
        ads.setCJSdk(json("{'enable':true}"));
        ads.setUniAdSdk(json("{'enable':true}"));
        ads.setYfSdk(json("{'enable':true}"));
    }

    private ActivityController<SplashActivity> splash(String splashSettings) throws Exception {
        ads.setSplashAd(json(splashSettings));
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static boolean openedWebView(Activity a) {
        // Takes the next started activity off the queue, so a later call in the same test sees
        // only starts made after this one.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void eachPlatformShowsItsAdAndCloseOpensWebView() throws Exception {
        enableAll();
        // Each of these platforms puts one ad view in adsFl, whose first child shows the ad label.
        // It also sets processingAd and holds the web view back until the view tagged ad_close is
        // clicked.
        for (int platform : new int[]{2, 3, 5, 6}) {
            SplashActivity a = splash("{'enable':true,'spaceId':'s1','platform':'" + platform + "'}").get();
            FrameLayout adsFl = a.findViewById(R.id.adsFl);
            assertEquals(1, adsFl.getChildCount());
            TextView word = (TextView) ((ViewGroup) adsFl.getChildAt(0)).getChildAt(0);
            assertEquals("广告", word.getText().toString());
            assertTrue(AdUtils.processingAd);
            assertTrue("platform " + platform, !openedWebView(a));

            adsFl.findViewWithTag("ad_close").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("platform " + platform, openedWebView(a));
        }
    }

    @Test
    public void clickThenReturnLeavesSplash() throws Exception {
        enableAll();
        ActivityController<SplashActivity> c = splash("{'enable':true,'spaceId':'s1','platform':'6'}");
        FrameLayout adsFl = c.get().findViewById(R.id.adsFl);
        // Clicking the ad leaves the splash, and the web view opens only when the splash resumes.
        adsFl.getChildAt(0).performClick();
        assertTrue(!openedWebView(c.get()));
        c.pause().resume();
        assertTrue(openedWebView(c.get()));
    }

    @Test
    public void failedLoadOpensWebView() throws Exception {
        enableAll();
        // An empty spaceId makes the load fail, so no ad view is added and the web view opens
        // without waiting.
        SplashActivity a = splash("{'enable':true,'spaceId':'','platform':'6'}").get();
        assertEquals(0, ((FrameLayout) a.findViewById(R.id.adsFl)).getChildCount());
        assertTrue(openedWebView(a));
    }

    @Test
    public void timeoutOpensWebViewWhenNoAdShows() throws Exception {
        enableAll();
        // platform 1 has no splash ad: only the 6 s timeout leaves
        SplashActivity a = splash("{'enable':true,'spaceId':'s1','platform':'1'}").get();
        // The timeout opens the web view between 5.9 s and 6.1 s after the splash starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertTrue(!openedWebView(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(openedWebView(a));

        // Even with the splash paused through the timeout, the web view has been opened by the
        // time the splash resumes.
        ActivityController<SplashActivity> away = splash("{'enable':true,'spaceId':'s1','platform':'1'}").pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6100));
        assertTrue(openedWebView(away.resume().get()));
    }

    @Test
    public void webViewOpensAtOnceWithSdksOrSplashOff() throws Exception {
        // No SDK is enabled yet in this test, so the splash opens the web view at once and adds no
        // close view.
        SplashActivity allOff = splash("{'enable':true,'spaceId':'s1','platform':'6'}").get();
        assertTrue(openedWebView(allOff));
        assertNull(((FrameLayout) allOff.findViewById(R.id.adsFl)).findViewWithTag("ad_close"));

        ads.setCJSdk(json("{'enable':true}"));
        // With an SDK on but the splash ad disabled, the web view also opens at once.
        SplashActivity splashOff = splash("{'enable':false}").get();
        assertTrue(openedWebView(splashOff));
        assertNull(((FrameLayout) splashOff.findViewById(R.id.adsFl)).findViewWithTag("ad_close"));
    }
}
