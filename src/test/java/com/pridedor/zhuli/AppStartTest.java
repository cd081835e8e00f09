/*
 * Covers app start. It checks MainApplication's setup of DialogX and of the SDKs, which
 * configureStrictMode initialises only once privacy is agreed. It checks SplashActivity's privacy
 * dialog, whose accept and refuse buttons both store the choice and open the program page. It also
 * checks the global exception handler, which writes the crash to LogReporter's file and passes the
 * throwable on to the handler installed before it. Views are found by their exact text, so these
 * tests follow the string resources.
 */
package com.pridedor.zhuli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kongzue.dialogx.DialogX;
import com.pridedor.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import dialogsupport.LinkSpan;
import log.LogReporter;
import privacy.PermissionPrefs;
import sdk.SdkInitializer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Depth-first search that returns the first TextView, in child order, whose whole text equals
     * text. Unlike BridgeTest.find it ignores visibility, and it is public so that
     * WebViewActivityTest can reuse it.
     */
    public static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private SplashActivity startSplash() {
        // Idling after setup runs work the splash posts, such as showing the dialog or starting
        // the next page.
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void assertOpensProgram(Intent intent) {
        // Both accept and refuse lead to WebViewActivity on route "/" with type appOnLaunch.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/", intent.getStringExtra("url"));
        assertEquals("appOnLaunch", intent.getStringExtra("type"));
    }

    @Test
    public void appStartSetsUpAndSdkWaitsForAgreement() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertFalse(MainApplication.initializing);
        assertFalse(DialogX.cancelable);
        assertTrue(DialogX.dialogMaxHeight > 0);
        // Clearing wxApi first shows that configureStrictMode itself creates it, and does so only
        // after KEY_AGREED is stored.
        SdkInitializer.wxApi = null;
        MainApplication.configureStrictMode(app);
        assertNull(SdkInitializer.wxApi);
        app.getSharedPreferences(PermissionPrefs.PREFS_NAME, 0).edit().putBoolean(PermissionPrefs.KEY_AGREED, true).commit();
        MainApplication.configureStrictMode(app);
        assertNotNull(SdkInitializer.wxApi);
    }

    @Test
    public void privacyAcceptOpensProgramAndSecondStartSkipsDialog() {
        SdkInitializer.wxApi = null;
        SplashActivity a = startSplash();
        View decor = a.getWindow().getDecorView();
        assertNotNull(findText(decor, a.getString(R.string.privacy_title)));
        // The message is matched by the plain text of its HTML resource, because the dialog shows
        // it as a Spanned with links.
        TextView msg = findText(decor, Spanned.class.cast(android.text.Html.fromHtml(a.getString(R.string.privacy_message), 0)).toString());
        Spanned text = (Spanned) msg.getText();
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        // The message holds two LinkSpans, and clicking the second opens BrowserActivity on the
        // privacy policy url.
        assertEquals(2, links.length);
        links[1].onClick(msg);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://example.com/privacy-policy.html", browser.getStringExtra("url"));

        // Accepting stores the agreement, initialises the SDKs, starts the program page and
        // finishes the splash.
        findText(decor, a.getString(R.string.privacy_accept_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PermissionPrefs.isPrivacyAgreed(a));
        assertNotNull(SdkInitializer.wxApi);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertOpensProgram(web);
        assertTrue(a.isFinishing());
        // The program page is really created so the test can see that the second start finishes
        // it.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();

        // On the second start the choice is already stored, so no dialog appears and the splash
        // goes straight to the program page.
        SplashActivity second = startSplash();
        assertTrue(page.isFinishing());
        assertNull(findText(second.getWindow().getDecorView(), a.getString(R.string.privacy_title)));
        assertOpensProgram(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void privacyRefuseStoresChoiceAndOpensProgram() {
        SplashActivity a = startSplash();
        // Refusing leaves the agreement false but sets KEY_SHOWN, so the choice still counts as
        // made.
        findText(a.getWindow().getDecorView(), a.getString(R.string.privacy_refuse_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PermissionPrefs.isPrivacyAgreed(a));
        assertTrue(a.getSharedPreferences(PermissionPrefs.PREFS_NAME, 0).getBoolean(PermissionPrefs.KEY_SHOWN, false));
        assertOpensProgram(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        // A handler installed before setupExceptionHandler records what it receives, which shows
        // that the app's handler passes the throwable on.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        ((MainApplication) RuntimeEnvironment.getApplication()).setupExceptionHandler();
        Throwable boom = new IllegalStateException("boom 42");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, handedOn[0]);
        File log = LogReporter.getInstance().getLogFile();
        // The log appears asynchronously: the test waits up to 5 s (50 × 100 ms) for the file to
        // exist, then 100 ms more for the text to land.
        for (int i = 0; i < 50 && !log.exists(); i++) Thread.sleep(100);
        Thread.sleep(100);
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("GlobalExceptionHandler: boom 42"));
        // The throwable's stack trace is written too, so the name of the test method appears in
        // the log.
        assertTrue(text, text.contains("AppStartTest.uncaughtExceptionIsReportedThenHandedOn"));
    }
}
