package com.pridedor.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridedor.zhuli.MainApplication;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONTokener;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A running WebViewActivity whose page calls the native bridges through the bridge entry. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTest {
    protected Application app;
    protected WebViewActivity page;

    @Before
    public void openPage() {
        app = RuntimeEnvironment.getApplication();
        MainApplication.activities.clear();
        page = open("index");
    }

    protected WebViewActivity open(String url) {
        Intent in = new Intent(app, WebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebViewActivity.class, in).setup().get();
    }

    /** The page calls method with data (JSON text) and callback "cb" from its own thread, as a web view does. */
    protected String call(String method, String data) {
        String[] ret = new String[1];
        Thread bridge = new Thread(() -> ret[0] = page.webView.call(method, "{\"data\":" + data + ",\"_dscbstub\":\"cb\"}"));
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return ret[0];
    }

    /** A page's last evaluated script, once pending main-thread work ran. */
    protected String js(WebViewActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    /** The last value handed to the page's callback "cb" so far (nothing pending is run), or null. */
    protected String peek() {
        String s = shadowOf(page.webView).getLastEvaluatedJavascript();
        try {
            return s != null && s.startsWith("cb(") ? (String) new JSONTokener(s.substring(3)).nextValue() : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected String answer() {
        js(page);
        return peek();
    }

    /** Runs main-thread work and waits for background work until done holds (10 s at most). */
    protected void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    protected String await(String text) throws InterruptedException {
        waitUntil(() -> String.valueOf(answer()).contains(text));
        assertTrue("last answer: " + peek(), String.valueOf(peek()).contains(text));
        return peek();
    }

    protected Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected View find(Predicate<View> p) {
        return find(page.getWindow().getDecorView(), p);
    }

    /** The on-screen TextView under v showing text, or null. */
    protected static View find(View v, String text) {
        return find(v, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()) && x.isShown());
    }

    private static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the view showing text once it is on screen (dialog buttons); what the click starts stays pending. */
    protected void click(String text) throws InterruptedException {
        View decor = page.getWindow().getDecorView();
        waitUntil(() -> find(decor, text) != null);
        assertNotNull("nothing shows " + text, find(decor, text));
        find(decor, text).performClick();
    }
}
