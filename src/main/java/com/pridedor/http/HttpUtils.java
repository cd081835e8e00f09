/*
 * Exposes a JavaScript bridge method that takes a request description from the web page, checks
 * its url and method, and passes it to the shared NetworkClient. The request runs either queued
 * and asynchronous or synchronous, and the reply goes back through the ResultCallback as a JSON
 * string. getInstance keeps one shared instance but replaces the weak activity and web view
 * references on every call, so only the latest caller's objects are held.
 */
package com.pridedor.http;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.blankj.utilcode.util.JsonUtils;
import com.google.gson.Gson;
import com.pridedor.zhuli.CustomWebView;

import bridge.ResultCallback;
import network.NetworkClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtils {
    public static HttpUtils instance;
    public static WeakReference activityRef;
    public static WeakReference<CustomWebView> webView;

    public static synchronized HttpUtils getInstance(Activity activity, CustomWebView webview) {
        if (HttpUtils.instance == null) {
            HttpUtils.instance = new HttpUtils();
        }
        activityRef = new WeakReference<>(activity);
        webView = new WeakReference<>(webview);
        return HttpUtils.instance;
    }

    @Keep
    @JavascriptInterface
    public void request(Object obj, final ResultCallback callback) {
        // The bridge is expected to pass a JSONObject; any other type fails this cast with a
        // ClassCastException.
        JSONObject param = (JSONObject) obj;
        // 参数校验
        String url = JsonUtils.getString(param, "url", "");
        JSONObject data = JsonUtils.getJSONObject(param, "data", new JSONObject());

        String method = JsonUtils.getString(param, "method", "");

        // Defaults to true, so a request with no is_queue flag takes the queued asynchronous path.
        boolean isQueue = JsonUtils.getBoolean(param, "is_queue", true);

        // Both validation failures reply with code 1 and return before any network call; only the
        // message text tells them apart.
        if (url.isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.put("code", 1);
            map.put("message", "url错误");
            callback.onResult(new Gson().toJson(map));
            return;
        }
        if (method.isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.put("code", 1);
            map.put("message", "请求参数错误");
            callback.onResult(new Gson().toJson(map));
            return;
        }
        // 非GET请求为1，GET请求为0
        int isPost = !method.toUpperCase().equals("GET") ? 1 : 0;
        // In the queued case the callback is handed to NetworkClient, so this method returns
        // without replying itself.
        if (isQueue) {
            //队列异步请求
            NetworkClient.getInstance().requestAsync(url, data, isPost, callback);
        } else {
            //同步请求
            String result = NetworkClient.getInstance().requestSync(url, data, isPost);
            Map<String, Object> map = new HashMap<>();
            // A null result counts as failure and gives code 1; any non-null string, even an empty
            // one, gives code 0.
            map.put("code", result == null ? 1 : 0);
            map.put("data", result);
            map.put("message", result == null ? "请求失败" : "请求成功");
            callback.onResult(new Gson().toJson(map));
        }
    }

    @Keep
    @JavascriptInterface
    public void clearQueue(Object obj) {
        JSONObject param = (JSONObject) obj;
        NetworkClient.getInstance().clearQueue();
    }
}
