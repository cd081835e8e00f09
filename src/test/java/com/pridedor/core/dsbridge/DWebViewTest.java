/*
 * Checks the dsbridge wiring of CustomWebView in both directions. A page call names
 * "namespace.method" with a JSON argument, reaches an @JavascriptInterface method, and answers
 * {"code":...,"data":...}. Async results come back as a script that calls the _dscbstub name and
 * then deletes it. From the native side, callHandler evaluates a script holding the handler name,
 * its arguments and a call id; returnValue with that id hands the page's answer to the Java
 * callback.
 */
package com.pridedor.core.dsbridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.pridedor.webview.WebViewActivity;
import com.pridedor.zhuli.CustomWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bridge.ResultCallback;
import privacy.PermissionPrefs;

@RunWith(RobolectricTestRunner.class)
public class DWebViewTest {

    private static CustomWebView pageWebView() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", "/");
        // Each test builds its own WebViewActivity and uses its web view.
        return Robolectric.buildActivity(WebViewActivity.class, i).setup().get().webView;
    }

    /**
     * Test bridge object: it takes the parsed data and a callback, sends one progress value, and
     * then returns the data as text.
     */
    public static class Echo {
        @JavascriptInterface
        public void echo(Object data, ResultCallback callback) {
            callback.onProgress("working");
            callback.onResult(((JSONObject) data).toString());
        }
    }

    @Test
    public void pageCallReachesBridgeMethodAndSyncValueReturns() throws Exception {
        CustomWebView web = pageWebView();
        // setPrivacyAgreed both answers and stores the flag, as PermissionPrefs then shows. An
        // unknown method answers code -1.
        assertEquals("{\"code\":0,\"data\":true}", web.call("__native_privacy__.setPrivacyAgreed", "{\"data\":true}"));
        assertTrue(PermissionPrefs.isPrivacyAgreed(web.getContext()));
        assertEquals("{\"code\":0,\"data\":true}", web.call("__native_privacy__.isPrivacyAgreed", "{}"));
        assertEquals(-1, new JSONObject(web.call("__native_privacy__.missing", "{}")).getInt("code"));
    }

    @Test
    public void asyncResultReachesPageCallback() {
        CustomWebView web = pageWebView();
        web.addJavascriptObject(new Echo(), "__echo__");
        // The async method answers data null at once, and its result arrives later as dscb7. The
        // progress value comes before the result, so the last script is the result.
        assertEquals("{\"code\":0,\"data\":null}",
                web.call("__echo__.echo", "{\"data\":{\"n\":1},\"_dscbstub\":\"dscb7\"}"));
        assertEquals("dscb7(\"{\\\"n\\\":1}\");delete window.dscb7;", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void callHandlerReachesPageAndAnswerReachesCallback() throws Exception {
        CustomWebView web = pageWebView();
        Object[] answer = new Object[1];
        web.callHandler("app.sum", new Object[]{1, "x"}, value -> answer[0] = value);
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("\"app.sum\"") && js.contains("[1,\"x\"]"));
        // The call id is read from the returnValue(id, text in the script. Returning JSON text
        // then gives the callback a JSONObject.
        Matcher m = Pattern.compile("returnValue\\((\\d+),").matcher(js);
        assertTrue(m.find());
        web.returnValue(Integer.parseInt(m.group(1)), "{\"sum\":3}");
        assertEquals(3, ((JSONObject) answer[0]).getInt("sum"));
    }
}
