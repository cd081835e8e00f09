/*
 * Drives the ad bridge that the page reaches as __native_ad__, through the web view of a real
 * WebViewActivity, and checks both the synchronous answers and the JavaScript that async answers
 * evaluate. setUp stores privacy agreement and then builds the activity, and each test calls
 * bridge methods with a callback stub named cb. Settings are read back through AdUtils getters.
 * The interstitial and hot-start splash flows are followed from the started Intent into the built
 * activity, and native ads are checked inside the activity's container. The main looper is idled
 * wherever posted work must finish before an assertion.
 */
package com.pridedor.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.pridedor.webview.WebViewActivity;
import com.pridedor.zhuli.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import privacy.PermissionPrefs;
import screen.ScreenUtils;

@RunWith(RobolectricTestRunner.class)
public class AdBridgeTest {
    /**
     * Activity under test; tests read its webView and container fields directly.
     */
    private WebViewActivity web;

    @Before
    public void setUp() {
        // commit() writes synchronously, so the agreement is already stored when buildActivity
        // creates the activity below.
        RuntimeEnvironment.getApplication().getSharedPreferences(PermissionPrefs.PREFS_NAME, 0).edit()
                .putBoolean(PermissionPrefs.KEY_AGREED, true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "index");
        // setup() takes the activity through create, start and resume, so its webView is ready to
        // take calls.
        web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The page's call: data is JSON written with ' for ". */
    private String call(String method, String data) {
        // Puts data under "data" and sets _dscbstub to cb, so async answers come back as a script
        // calling cb. Example: call("isUseBeiZis", "null") sends {"data":null,"_dscbstub":"cb"} to
        // __native_ad__.isUseBeiZis.
        return web.webView.call("__native_ad__." + method,
                ("{'data':" + data + ",'_dscbstub':'cb'}").replace('\'', '"'));
    }

    private String lastJs() {
        // Last script the shadow web view recorded as evaluated; async bridge answers are checked
        // through it.
        return shadowOf(web.webView).getLastEvaluatedJavascript();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so work the bridge has posted, such as an ad
        // load, completes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreStoredForTheSplash() {
        // Each setter's values are read back: the two boolean flags through the bridge, the rest
        // through AdUtils, which takes the activity as context.
        call("setBeiZis", "{'enable':true,'appId':'b1'}");
        call("setSplashAd", "{'enable':true,'spaceId':'s9','platform':'5'}");
        call("setUniAdSdk", "{'enable':true,'appId':'u1','uniId':'a1'}");
        call("setYfSdk", "{'enable':true,'appId':'y1'}");
        call("setCJSdk", "{'enable':true,'appId':'c1'}");
        assertEquals("{\"code\":0,\"data\":true}", call("isUseBeiZis", "null"));
        assertEquals("{\"code\":0,\"data\":true}", call("isUseSplashAd", "null"));
        // The platform was sent as the string "5" and reads back as the int 5.
        assertEquals(5, AdUtils.getSplashAdPlatform(web));
        assertEquals("s9", AdUtils.getSplashAdSpaceId(web));
        assertTrue(AdUtils.isUniAdEnabled(web) && AdUtils.isYiFanEnabled(web) && AdUtils.isCjEnabled(web));
        assertEquals("u1|a1|y1|c1", AdUtils.getUniAppId(web) + "|" + AdUtils.getUniAdId(web) + "|"
                + AdUtils.getYiFanAppId(web) + "|" + AdUtils.getCjAppId(web));
    }

    @Test
    public void adStatusTellsWhetherAnAdIsProcessing() {
        // The flag is set directly on AdUtils. The answer carries it as escaped JSON text inside
        // the reply, hence the backslashed quotes.
        AdUtils.setProcessingAd(true);
        assertTrue(call("getAdStatus", "{}").contains("{\\\"is_processing_ad\\\":true}"));
    }

    @Test
    public void switchLimitPersonalAnswers() {
        // Answers synchronously, with a fixed success message as data.
        assertEquals("{\"code\":0,\"data\":\"设置成功\"}", call("switchLimitPersonal", "true"));
    }

    @Test
    public void interstitialLoadsAndShowsOnce() {
        call("loadInterstitial", "{'position':'home','spaceId':'i1','platform':3}");
        idle();
        // The load answers cb with onLoad only after the looper has run.
        assertEquals("cb(\"onLoad\");delete window.cb;", lastJs());

        call("showInterstitial", "{'position':'home','spaceId':'i1','platform':3}");
        Intent shown = shadowOf(web).getNextStartedActivity();
        // showInterstitial starts InterstitialAdActivity; its index extra here equals the platform
        // value 3.
        assertEquals(3, shown.getIntExtra("index", -1));
        ActivityController<InterstitialAdActivity> c = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
        // Creating the activity reports onShow. Clicking the view tagged ad_close then reports
        // onClose and finishes the activity.
        assertTrue(lastJs().contains("onShow"));
        View close = c.get().getWindow().getDecorView().findViewWithTag("ad_close");
        close.performClick();
        assertTrue(lastJs().contains("onClose"));
        assertTrue(c.get().isFinishing());
        c.destroy();

        // A second show after the first has closed yields an activity that finishes at once, so a
        // loaded ad is shown only once.
        call("showInterstitial", "{'position':'home','spaceId':'i1','platform':3}");
        InterstitialAdActivity again = Robolectric.buildActivity(InterstitialAdActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        assertTrue(again.isFinishing());
    }

    @Test
    public void nativeAdPlacedAtOffsetsAndClosedByPosition() {
        call("loadNative", "{'position':'top','spaceId':'n1','x':10,'y':20,'width':300,'height':100}");
        idle();
        View ad = (View) web.container.findViewWithTag("ad_close").getParent();
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) ad.getLayoutParams();
        // x and y are given in dp and become margins through ScreenUtils.dpToPx, while width and
        // height pass through unchanged.
        assertEquals(ScreenUtils.dpToPx(web, 10), p.leftMargin);
        assertEquals(ScreenUtils.dpToPx(web, 20), p.topMargin);
        assertEquals(300, p.width);
        assertEquals(100, p.height);

        // Closing by position removes the ad, so no close button is left in the container.
        call("closeNative", "{'position':'top'}");
        idle();
        assertNull(web.container.findViewWithTag("ad_close"));
    }

    @Test
    public void hotStartSplashFinishesBackToThePage() {
        // With the YF SDK enabled, the hot-start load answers cb with its end message before any
        // idling and starts SplashActivity.
        call("setYfSdk", "{'enable':true}");
        call("loadHotStartSplash", "{'spaceId':'h1'}");
        assertEquals("cb(\"结束\");delete window.cb;", lastJs());
        Intent hot = shadowOf(web).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), hot.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, hot).setup().get();
        idle();
        // Closing the splash finishes it without starting another activity, which leaves the page
        // in front.
        splash.getWindow().getDecorView().findViewWithTag("ad_close").performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void malformedFieldsAnswerTheirError() {
        // A non-numeric timeout, or a non-numeric y, answers an error that names the field or
        // quotes the bad value.
        call("loadInterstitial", "{'spaceId':'i2','timeout':'soon'}");
        assertTrue(lastJs().contains("timeout"));
        call("loadNative", "{'spaceId':'n2','y':'low'}");
        assertTrue(lastJs().contains("low"));

        call("setSplashAd", "{'platform':'6'}");
        call("setSplashAd", "{'platform':'six'}");
        // The later non-numeric platform is not stored, so the earlier 6 remains.
        assertEquals(6, AdUtils.getSplashAdPlatform(web));
        // A non-boolean argument answers code -1.
        assertTrue(call("switchLimitPersonal", "'yes'").startsWith("{\"code\":-1"));
    }

    @Test
    public void interstitialActivityEndsWithoutSpaceIdOrIndex() {
        call("showInterstitial", "{'position':'home'}");
        // Showing with no prior load answers the no-loaded-ad error but still starts the activity.
        assertEquals("cb(\"onError:no loaded ad\");delete window.cb;", lastJs());
        Intent noSpace = shadowOf(web).getNextStartedActivity();
        // This Intent, like the hand-made one below that carries spaceId but no index, yields an
        // activity that finishes during setup.
        assertTrue(Robolectric.buildActivity(InterstitialAdActivity.class, noSpace).setup().get().isFinishing());

        Intent noIndex = new Intent(web, InterstitialAdActivity.class).putExtra("spaceId", "i1");
        assertTrue(Robolectric.buildActivity(InterstitialAdActivity.class, noIndex).setup().get().isFinishing());
    }
}
