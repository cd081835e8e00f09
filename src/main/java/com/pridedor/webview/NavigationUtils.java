/*
 * Exposes page navigation and cross-page messaging to JavaScript running in the app's web views.
 * Each call reads a JSON argument, then acts on the WebViewActivity instances that MainApplication
 * keeps in a keyed registry. It can open a new page, replace or clear the stack, close pages from
 * the newest backwards, list page keys, or forward a payload or script into other pages. Work that
 * touches views is posted to the UI thread through the static WebViewActivity.instance, the most
 * recently created page.
 */
package com.pridedor.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.pridedor.zhuli.CustomWebView;
import com.pridedor.zhuli.MainApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationUtils {

    public static NavigationUtils instance;

    public static WeakReference<Activity> activityRef;

    /**
     * Creates the single shared instance only on the first call, but replaces activityRef on every
     * call, so the reference always holds the activity from the latest call.
     */
    public static synchronized NavigationUtils getInstance(Activity activity, CustomWebView webView) {
        if (instance == null) {
            instance = new NavigationUtils();
        }
        // 更新传入的 Activity
        activityRef = new WeakReference<>(activity);
        return instance;
    }

    /**
     * Opens a new WebViewActivity on top of the current one. A missing or unreadable "url" leaves
     * the address empty, and WebViewActivity then finishes itself straight away in onCreate.
     */
    @JavascriptInterface
    @Keep
    public void navigateTo(Object arg) {
        JSONObject obj = (JSONObject) arg;
        String url = "";
        if(obj.has("url")) {
            try {
                url = obj.getString("url");
            } catch (Exception e) {
            }
        }
        Intent in = new Intent(MainApplication.getCurrentWebViewActivity(), WebViewActivity.class);
        in.putExtra("url", url);
        MainApplication.getCurrentWebViewActivity().startActivity(in);
    }

    /**
     * Starts the new page, then finishAffinity closes the current activity and those below it in
     * the task that share its affinity, leaving the new page in place of that stack.
     */
    @JavascriptInterface
    @Keep
    public void reLaunch(Object arg) {
        JSONObject obj = (JSONObject) arg;
        String url = "";
        if(obj.has("url")) {
            try {
                url = obj.getString("url");
            } catch (Exception e) {
            }
        }
        WebViewActivity currentActivity = MainApplication.getCurrentWebViewActivity();
        Intent in = new Intent(currentActivity, WebViewActivity.class);
        in.putExtra("url", url);
        currentActivity.startActivity(in);
        currentActivity.finishAffinity();
    }

    /**
     * Opens the new page and finishes the current one, so the stack depth stays the same.
     */
    @JavascriptInterface
    @Keep
    public void redirectTo(Object arg) {
        JSONObject obj = (JSONObject) arg;
        String url = "";
        if(obj.has("url")) {
            try {
                url = obj.getString("url");
            } catch (Exception e) {
            }
        }
        WebViewActivity currentActivity = MainApplication.getCurrentWebViewActivity();
        Intent in = new Intent(MainApplication.getCurrentWebViewActivity(), WebViewActivity.class);
        in.putExtra("url", url);
        currentActivity.startActivity(in);
        currentActivity.finish();
    }

    /**
     * Removes by key, so only the key of the passed entry matters.
     */
    public static void removeEntry(Map<String, WebViewActivity> map, Map.Entry<String, WebViewActivity> entry) {
        map.remove(entry.getKey());
    }

    /**
     * Closes the newest delta pages, with delta defaulting to 1. For example, with pages
     * registered as A, B, C and {"delta":2}, the reversed list is C, B, A, and C and B are
     * finished. A delta larger than the page count stops at the list size, and zero or a negative
     * delta closes nothing.
     */
    @JavascriptInterface
    @Keep
    public void navigateBack(Object arg1) {
        JSONObject obj = (JSONObject) arg1;
        Integer delta = 1;
        if(obj.has("delta")) {
            try {
                delta = obj.getInt("delta");
            } catch (Exception e) {
            }
        }
        Map<String, WebViewActivity> allActivities = MainApplication.getWebViewActivities();
        // The copy is a snapshot, so the loop below walks a fixed list even if the registry
        // changes as pages finish.
        List<Map.Entry<String, WebViewActivity>> entries = new ArrayList<>(allActivities.entrySet());
        // Reversing puts the entry that comes last in the map's iteration order first, so it is
        // closed first.
        Collections.reverse(entries);
        // delta is reassigned inside the try block, so it is copied into n for the anonymous
        // Runnable to capture.
        Integer n = delta;
        WebViewActivity.instance.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                for (int i = 0; i < n && i < entries.size(); i++) {
                    entries.get(i).getValue().finish();
                    MainApplication.finishActivities(entries.get(i).getKey());
                }
            }
        });
    }

    /**
     * Returns the registry keys as a JSON array string, in the map's iteration order.
     */
    @JavascriptInterface
    @Keep
    public String getCurrentPages(Object arg) {
        List<String> pageKeys = new ArrayList<>(MainApplication.getWebViewActivities().keySet());
        return new Gson().toJson(pageKeys);
    }

    /**
     * Tags the JSONArray payload by appending "native", then hands it through the
     * "__native_user_cache__.onStoreCommit" handler to every registered page except the one that
     * comes last in iteration order.
     */
    @JavascriptInterface
    @Keep
    public void sendToWebView(Object arg1) {
        ((JSONArray) arg1).put("native");

        Map<String, WebViewActivity> allActivities = MainApplication.getWebViewActivities();
        // This check must come before the stream: with an empty map, skip(-1) would throw
        // IllegalArgumentException.
        if (allActivities.isEmpty()) {
            return;
        }
        
        // 移除最后一个条目
        Map.Entry<String, WebViewActivity> lastActivityEntry = allActivities.entrySet()
            .stream()
            .skip(allActivities.size() - 1) // 跳到最后一个
            .findFirst()
            .orElse(null);
        // The entry is removed from the map that getWebViewActivities returned, so the loop below
        // skips that page.
        if (lastActivityEntry != null) {
            removeEntry(allActivities, lastActivityEntry);
        }

        // 遍历所有 WebViewActivity 并执行 JavaScript
        for (String key : allActivities.keySet()) {
            WebViewActivity activity = allActivities.get(key);
            // Every remaining page receives the same array instance, already tagged with "native".
            activity.webView.callHandler(
                "__native_user_cache__.onStoreCommit",
                new Object[] {arg1}
            );
        }
    }

    /**
     * Runs a script in the page that MainApplication finds for the given "url". A missing url,
     * missing content or unknown page makes it return without doing anything.
     */
    @JavascriptInterface
    @Keep
    public void evaluateJsToWebView(Object arg) {
        JSONObject obj = (JSONObject) arg;
        String url = "";
        if(obj.has("url")) {
            try {
                url = obj.getString("url");
            } catch (Exception e) {
                
            }
        }
        if (url.isEmpty()) {
            return;
        }
        String content = "";
        if (obj.has("content")) {
            try {
                content = obj.getString("content");
            } catch (Exception e) {
            }
        }
        if (content.isEmpty()) {
            return;
        }

        WebViewActivity activity = MainApplication.getWebViewActivity(url);
        if (activity == null) {
            return;
        }
        activity.webView.evaluateJs(content);
    }

    /**
     * Finishes the page found for "url". An empty url or no matching page returns without closing
     * anything.
     */
    @JavascriptInterface
    @Keep
    public void closeWebView(Object arg) {
        JSONObject obj = (JSONObject) arg;
        String url = "";
        if(obj.has("url")) {
            try {
                url = obj.getString("url");
            } catch (Exception e) {
                
            }
        }
        if (url.isEmpty()) {
            return;
        }
        WebViewActivity activity = MainApplication.getWebViewActivity(url);
        if (activity == null) {
            return;
        }
        activity.finish();
    }

    /**
     * Removes the splash from WebViewActivity.instance, the most recently created page, by posting
     * the work to the UI thread, because views may only be changed there.
     */
    @JavascriptInterface
    @Keep
    public void closeSplash(Object arg) {
        JSONObject obj = (JSONObject) arg;
        // 回调到主线程，刷新UI
        WebViewActivity.instance.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                WebViewActivity.instance.removeSplash();
            }
        });
    }
}
