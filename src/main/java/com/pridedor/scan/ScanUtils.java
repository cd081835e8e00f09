/*
 * Lets web page script start a scan. getInstance keeps one shared instance and weakly remembers
 * the latest activity. init, which is exposed to JavaScript, registers a callback that forwards
 * the scanned text to the bridge callback and then launches ScanActivity.
 */
package com.pridedor.scan;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.pridedor.zhuli.CustomWebView;

import java.lang.ref.WeakReference;

public class ScanUtils {

    public static ScanUtils instance;
    public static WeakReference activityRef;

    public static synchronized ScanUtils getInstance(Activity activity, CustomWebView customWebView) {
        if (null == instance) {
            instance = new ScanUtils();
        }
        // Replaced on every call, so init uses the activity passed most recently.
        activityRef = new WeakReference(activity);
        return instance;
    }

    @Keep
    @JavascriptInterface
    public void init(Object object, ResultCallback callback) {
        Activity activity = (Activity) activityRef.get();
        // This must be set before startActivity because ScanActivity reads it in onCreate. The
        // intent below carries no extras, so ScanActivity uses its default code 0x6F and mode 1.
        ScanCallbackManager.setCallback(new ScanResultCallback() {
            @Override
            public void onResult(String result) {
                callback.onResult(result);
            }
        });
        Intent intent = new Intent(activity, ScanActivity.class);
        activity.startActivity(intent);
    }
}
