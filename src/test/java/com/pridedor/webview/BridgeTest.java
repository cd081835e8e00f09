package com.pridedor.webview;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridedor.zhuli.MainApplication;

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

    /**
     * The page calls namespace.method with data (JSON text) and callback "cb", on a thread of its own
     * as a web view's bridge does; returns the sync answer.
     */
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

    protected String js(WebViewActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a.webView).getLastEvaluatedJavascript();
    }

    /** The last value handed to the page's callback "cb" so far (nothing pending is run), or null. */
    protected String peek() throws Exception {
        String s = shadowOf(page.webView).getLastEvaluatedJavascript();
        return s != null && s.startsWith("cb(") ? (String) new JSONTokener(s.substring(3)).nextValue() : null;
    }

    /** The last value handed to the page's callback "cb" once pending main-thread work ran, or null. */
    protected String answer() throws Exception {
        js(page);
        return peek();
    }

    /** Waits (background work included) until the callback's last value contains text. */
    protected String await(String text) throws Exception {
        for (int i = 0; i < 400; i++) {
            String a = answer();
            if (a != null && a.contains(text)) return a;
            Thread.sleep(25);
        }
        fail("no answer with " + text + ", last: " + answer());
        return null;
    }

    protected Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Clicks the on-screen view showing text (dialog buttons); what follows the click stays pending. */
    protected void click(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View v = find(page.getWindow().getDecorView(), text);
        if (v == null) fail("nothing shows " + text);
        v.performClick();
    }

    protected static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
