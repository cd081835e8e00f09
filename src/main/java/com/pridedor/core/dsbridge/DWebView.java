/*
 * Connects page script and native objects in both directions. Page calls get a synchronous JSON
 * answer with code 0 and the method's return value as data, or code -1 and a message. Objects are
 * found by namespace in javaScriptNamespaceInterfaces. Calls into the page that expect an answer
 * park their callback in handlerMap under a fresh id until returnValue takes it out. All script
 * evaluation and every returned value are run on the main thread.
 */
package com.pridedor.core.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import bridge.ResultCallback;
import jsbridge.JsValueCallback;

/**
 * WebView with a JS bridge. The page calls {@code _dsbridge.call("namespace.name", argJson)},
 * argJson = {"data": value, "_dscbstub": "callbackName"}; the named object's @JavascriptInterface
 * method (Object) or (Object, ResultCallback) is invoked. Async results are sent by evaluating
 * {@code callbackName("<result>")}. Native calls a page function through callHandler; the page
 * answers through {@code _dsbridge.returnValue(id, json)}.
 */
public class DWebView extends WebView {

    private static final String TAG = "DWebView";
    public static final String BRIDGE_NAME = "_dsbridge";

    /**
     * Maps a namespace to its target object; the empty namespace serves undotted names. A later
     * object for the same namespace replaces the earlier one.
     */
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Guarded by synchronizing on the map, because returnValue runs on the WebView's JavaBridge
     * thread while callHandler may run on another.
     */
    private final Map<Integer, JsValueCallback> handlerMap = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Incremented before use, so the first id is 1.
     */
    private int callID = 0;

    public DWebView(Context context) {
        super(context);
        // Exposes this view's annotated call and returnValue methods to page script under
        // BRIDGE_NAME.
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    public void addJavascriptObject(Object object, String namespace) {
        // A null namespace registers under the empty namespace. A null object is ignored.
        if (namespace == null) namespace = "";
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    @JavascriptInterface
    public String call(String method, String argJson) {
        JSONObject ret = new JSONObject();
        try {
            // "ui.toast" gives namespace "ui" and name "toast". "a.b.c" gives namespace "a.b".
            // "toast" gives the empty namespace.
            int dot = method.lastIndexOf('.');
            String namespace = dot < 0 ? "" : method.substring(0, dot);
            String name = method.substring(dot + 1);
            Object data = null;
            String cb = null;
            // A missing or empty argJson leaves both data and the callback name null.
            if (argJson != null && !argJson.isEmpty()) {
                JSONObject args = new JSONObject(argJson);
                data = args.opt("data");
                // JSON null becomes Java null before the method is invoked.
                if (data == JSONObject.NULL) data = null;
                // With no _dscbstub the name is null, and PageCallback then sends nothing.
                cb = args.optString("_dscbstub", null);
            }
            Object target = javaScriptNamespaceInterfaces.get(namespace);
            Method m = target == null ? null : findMethod(target.getClass(), name);
            // An unknown namespace, an unknown name or an unannotated method all give code -1.
            if (m == null) {
                ret.put("code", -1);
                ret.put("message", "Js bridge method " + method + " not found");
                Log.w(TAG, "Js bridge method " + method + " not found");
                return ret.toString();
            }
            // Lets reflection call public methods declared in non-public classes.
            m.setAccessible(true);
            Object value;
            // findMethod tries the two-parameter form first, so two parameters mean (Object,
            // ResultCallback).
            if (m.getParameterTypes().length == 2) {
                value = m.invoke(target, data, new PageCallback(cb));
            } else {
                value = m.invoke(target, data);
            }
            ret.put("code", 0);
            // Null becomes JSON null. Returning "ok" yields code 0 with data "ok".
            ret.put("data", value == null ? JSONObject.NULL : value);
            return ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ret.put("code", -1);
                ret.put("message", "Js bridge call " + method + " failed: " + e);
            } catch (Exception ignore) {
            }
            return ret.toString();
        }
    }

    /**
     * getMethod finds only public methods, inherited ones included.
     */
    private static Method findMethod(Class<?> cls, String name) {
        Method m;
        try {
            m = cls.getMethod(name, Object.class, ResultCallback.class);
        } catch (NoSuchMethodException e) {
            try {
                m = cls.getMethod(name, Object.class);
            } catch (NoSuchMethodException e2) {
                return null;
            }
        }
        // Without @JavascriptInterface the method counts as not found.
        return m.getAnnotation(JavascriptInterface.class) != null ? m : null;
    }

    /** The page's answer to a callHandler call. */
    @JavascriptInterface
    public void returnValue(final int id, String json) {
        final JsValueCallback callback;
        synchronized (handlerMap) {
            // remove lets each id be answered once. An unknown or already answered id is ignored.
            callback = handlerMap.remove(id);
        }
        if (callback == null) return;
        Object value = null;
        try {
            // The answer is parsed as any JSON value, so "5" becomes the number 5. Text that fails
            // to parse is passed on as the raw string.
            if (json != null) value = new JSONTokener(json).nextValue();
        } catch (Exception e) {
            value = json;
        }
        if (value == JSONObject.NULL) value = null;
        final Object result = value;
        // The callback runs on the main thread, because returnValue is called from the bridge
        // thread.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onValue(result);
            }
        });
    }

    public void callHandler(String method, Object[] args) {
        callHandler(method, args, null);
    }

    /** Calls the page's function at the (dotted) path {@code method} under window with {@code args}. */
    public void callHandler(String method, Object[] args, JsValueCallback callback) {
        // Null args sends an empty argument list. Each element is written as a JSON value inside
        // the script.
        JSONArray array = new JSONArray(Arrays.asList(args == null ? new Object[0] : args));
        String answer = "";
        if (callback != null) {
            int id;
            synchronized (handlerMap) {
                id = ++callID;
                handlerMap.put(id, callback);
            }
            // The page's return value r is stringified and sent back with this id, with undefined
            // sent as null.
            answer = BRIDGE_NAME + ".returnValue(" + id + ",JSON.stringify(r===undefined?null:r));";
        }
        // The script walks window along the dotted path, keeping each parent as this. "app.onData"
        // calls window.app.onData with this set to window.app. A missing step or a non-function
        // gives r null.
        evaluateJs("(function(){var p=" + JSONObject.quote(method) + ".split('.'),o=window,t=null;"
                + "for(var i=0;i<p.length&&o;i++){t=o;o=o[p[i]];}"
                + "var r=typeof o=='function'?o.apply(t," + array + "):null;" + answer + "})()");
    }

    public void evaluateJs(final String script) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // Runs at once on the main thread and posts otherwise, because evaluateJavascript must be
        // called on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Sends results of an async bridge call to the page's callback function. */
    private class PageCallback implements ResultCallback {
        private final String cb;

        PageCallback(String cb) {
            this.cb = cb;
        }

        private void send(String result, boolean last) {
            // If the page gave no callback name, results are dropped.
            if (cb == null || cb.isEmpty()) return;
            // For cb "cb1", the result done becomes cb1("done"). quote escapes the text as a
            // script string literal.
            String script = cb + "(" + (result == null ? "null" : JSONObject.quote(result)) + ");";
            // Final results also delete the page's global callback function, so it is not called
            // again.
            if (last) script += "delete window." + cb + ";";
            evaluateJs(script);
        }

        @Override
        public void onResult(String result) {
            send(result, true);
        }

        @Override
        public void onProgress(String result) {
            send(result, false);
        }

        @Override
        public void onComplete(String result) {
            send(result, true);
        }
    }
}
