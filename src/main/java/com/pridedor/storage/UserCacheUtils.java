/*
 * Lets page JavaScript save, read and delete string values in shared preferences through
 * SharedPrefsUtils. getInstance keeps one shared instance and repoints the static weak activity
 * reference on every call, and set, get and remove all take the application context from that
 * activity, so getInstance must run before any of them. set takes a JSONObject with key, value and
 * an optional encrypt flag, while get and remove take the key string itself.
 */
package com.pridedor.storage;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.pridedor.zhuli.CustomWebView;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import config.SharedPrefsUtils;

public class UserCacheUtils {
    public static WeakReference activityRef;
    public static UserCacheUtils instance = null;

    public static synchronized UserCacheUtils getInstance(Activity activity, CustomWebView webView) {
        if (instance == null) {
            instance = new UserCacheUtils();
        }

        // Replaced on every call, so the most recently passed activity is the one later calls use.
        activityRef = new WeakReference(activity);

        return instance;
    }

    @Keep
    @JavascriptInterface
    public void set(Object parameters) {
        JSONObject json = (JSONObject)parameters;
        String key;
        String value;
        boolean isEncrypt = false;
        // set writes nothing if key or value is missing, empty or not readable as a string, or if
        // encrypt is present but not a boolean; for example {"key":"a","value":""} returns at the
        // value check.
        try {
            if (!json.has("key")) {
                return;
            }

            key = json.getString("key");
            if (key.isEmpty()) {
                return;
            }

            if (!json.has("value")) {
                return;
            }

            value = json.getString("value");
            if (value.isEmpty()) {
                return;
            }

            if (json.has("encrypt")) {
                isEncrypt = json.getBoolean("encrypt");
            }
        } catch (Exception e) {
            return;
        }

        Context context = ((Activity)activityRef.get()).getApplicationContext();
        SharedPrefsUtils.set(context, key, value, isEncrypt);
    }

    @Keep
    @JavascriptInterface
    public String get(Object parameters) {
        String key = (String)parameters;

        Context context = ((Activity)activityRef.get()).getApplicationContext();
        // A key with no stored value yields the given default.
        return (String)SharedPrefsUtils.get(context, key, "");
    }

    @Keep
    @JavascriptInterface
    public void remove(Object parameters) {
        String key = (String)parameters;

        Context context = ((Activity)activityRef.get()).getApplicationContext();
        SharedPrefsUtils.remove(context, key);
    }
}
