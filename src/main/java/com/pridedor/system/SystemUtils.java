/*
 * Exposes system functions to page JavaScript through a shared bridge object. getInstance keeps
 * one instance and swaps the static weak references to the activity and web view on every call,
 * and the bridge methods read activityRef at call time. Most methods that answer return a Gson
 * JSON map with code 0 for success and 1 for failure plus a text field, named msg in callPhone and
 * requestPermissions and message in launchApplication. callPhone and requestPermissions reply
 * later through a ResultCallback. requestBackPress goes the other way, asking the current page
 * whether the back key may leave it.
 */
package com.pridedor.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import jsbridge.JsValueCallback;
import bridge.ResultCallback;

import com.blankj.utilcode.util.BrightnessUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.blankj.utilcode.util.NumberUtils;
import com.google.gson.Gson;
import com.huawei.agconnect.config.impl.Hex;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.pridedor.webview.WebViewActivity;
import com.pridedor.zhuli.BrowserActivity;
import com.pridedor.zhuli.CustomWebView;
import com.pridedor.zhuli.MainApplication;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permission.PermissionHandler;
import permission.PermissionResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import config.SharedPrefsUtils;

import systemsupport.CallPhoneCallback;
import systemsupport.CallbackHolder;
import systemsupport.DeviceInfoProvider;

import util.AppInstallChecker;
import deviceutils.WindowUtils;

public class SystemUtils {
    public static WeakReference activityRef;
    public static SystemUtils instance;
    public static WeakReference webViewRef;

    public static synchronized SystemUtils getInstance(Activity activity, CustomWebView webView) {
        if (instance == null) {
            instance = new SystemUtils();
        }

        // Both references are replaced on each call, so they follow the most recent activity and
        // web view.
        activityRef = new WeakReference(activity);
        webViewRef = new WeakReference(webView);

        return instance;
    }

    @Keep
    @JavascriptInterface
    public void callPhone(Object parameters, final ResultCallback resultCallback) {
        JSONObject params = (JSONObject)parameters;

        // Declared final because the CallPhoneCallback below captures them to build the reply
        // later.
        final Map<String, Object> map = new HashMap<String, Object>();
        final Gson gson = new Gson();

        // With no action key the action stays 0, which CallPhoneActivity treats as opening the
        // dialer.
        int action = 0;
        String phoneNumber = "";

        if (params.has("action")) {
            try {
                action = params.getInt("action");
            } catch (JSONException e) {
                map.put("code", 1);
                map.put("msg", "拨打类型错误");
                resultCallback.onResult(gson.toJson(map));
                return;
            }
        }

        // Action 2 opens the call button screen without a number, so only the other actions need
        // phoneNumber; for example {"action":1} with no phoneNumber replies code 1 at once.
        if (action != 2) {
            if (params.has("phoneNumber")) {
                try {
                    phoneNumber = params.getString("phoneNumber");
                } catch (JSONException e) {
                    map.put("code", 1);
                    map.put("msg", "电话号码错误");
                    resultCallback.onResult(gson.toJson(map));
                    return;
                }
            } else {
                map.put("code", 1);
                map.put("msg", "电话号码错误");
                resultCallback.onResult(gson.toJson(map));
                return;
            }
        }

        // Turns the code and message from CallPhoneActivity into the JSON reply, such as code 0
        // with an empty msg after the dialer opens.
        CallPhoneCallback callback = new CallPhoneCallback() {
            @Override
            public void onResult(int code, String msg) {
                map.put("code", code);
                map.put("msg", msg);
                resultCallback.onResult(gson.toJson(map));
            }
        };

        Activity activity = (Activity)activityRef.get();
        // Stored before the start because CallPhoneActivity reads it in onCreate and finishes
        // immediately when it finds none.
        CallbackHolder.setCallback(callback);
        Intent intent = new Intent(activity, CallPhoneActivity.class);
        intent.putExtra("actionType", action);
        intent.putExtra("phone", phoneNumber);

        activity.startActivity(intent);
    }

    @Keep
    @JavascriptInterface
    public void closeCurrentView(Object parameters) {
        JSONObject params = (JSONObject)parameters;

        // Finishes the activity kept in BrowserActivity's static instance, not the one held in
        // activityRef.
        BrowserActivity.instance.finish();
    }

    @Keep
    @JavascriptInterface
    public String getDeviceInfo(Object parameters) {
        Context context = (Context)activityRef.get();
        DeviceInfo info = DeviceInfoProvider.getDeviceInfo(context);

        return info.toJsonString();
    }

    @Keep
    @JavascriptInterface
    public String getLaunchArgs(Object parameters) {
        // Read then overwritten, so each stored launch argument reaches the page only once and
        // later calls get the empty default.
        String args = (String)SharedPrefsUtils.get(BaseDialog.getApplicationContext(), "LaunchArgs", "");
        SharedPrefsUtils.put(BaseDialog.getApplicationContext(), "LaunchArgs", "");

        return args;
    }

    @Keep
    @JavascriptInterface
    public int getNavigationBarHeight(Object parameters) {
        // Converts the window helper's pixel height to dp for the page; see pxToDp.
        return this.pxToDp(WindowUtils.getNavigationBarHeight((Activity)activityRef.get()));
    }

    @Keep
    @JavascriptInterface
    public double getScreenBrightness(Object parameters) {
        float brightness;

        Activity activity = (Activity)activityRef.get();
        if (activity == null) {
            brightness = BrightnessUtils.getBrightness();
        } else {
            brightness = BrightnessUtils.getWindowBrightness(activity.getWindow());
        }

        // Scales the 0 to 255 level to 0 to 1 with two decimals; for example 128 / 255 = 0.50196,
        // formatted as 0.50 and returned as 0.5.
        return Double.parseDouble(NumberUtils.format(brightness / 255.0F, 2));
    }

    @Keep
    @JavascriptInterface
    public String getSignature(Object parameters) {
        try {
            Activity activity = (Activity)activityRef.get();
            Context context = activity.getApplicationContext();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // SHA is SHA-1 in the Java MessageDigest provider, so the result is the first signing
            // certificate's digest as 40 lowercase hex characters; any failure along the way
            // returns null.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            messageDigest.update(packageInfo.signatures[0].toByteArray());

            return Hex.encodeHexString(messageDigest.digest()).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Keep
    @JavascriptInterface
    public int getStatusBarHeight(Object parameters) {
        return this.pxToDp(WindowUtils.getStatusBarHeight((Activity)activityRef.get()));
    }

    @Keep
    @JavascriptInterface
    public boolean isApplicationExist(Object parameters) {
        JSONObject params = (JSONObject)parameters;

        String packageName = "";

        // A missing or non-string packageName answers false without asking the installer checker.
        if (params.has("packageName")) {
            try {
                packageName = params.getString("packageName");
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }

        return AppInstallChecker.isInstalled((Activity)activityRef.get(), packageName);
    }

    @Keep
    @JavascriptInterface
    public void launchAppSettings(Object parameters) {
        Activity activity = (Activity)activityRef.get();

        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // Forces a new task when starting the settings screen for this app's package.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Keep
    @JavascriptInterface
    public String launchApplication(Object parameters) {
        JSONObject params = (JSONObject)parameters;

        Activity activity = (Activity)activityRef.get();

        String packageName = "";
        String url = "";

        Map<String, Object> map = new HashMap<String, Object>();
        Gson gson = new Gson();

        if (params.has("packageName")) {
            try {
                packageName = params.getString("packageName");
            } catch (Exception e) {
                map.put("code", 1);
                map.put("message", "packageName格式错误");
                return gson.toJson(map);
            }
        }

        if (!packageName.isEmpty()) {
            try {
                // Null when the package is not installed or has no launcher activity, which is
                // reported as code 1.
                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent == null) {
                    map.put("code", 1);
                    map.put("message", "应用程序未安装");
                    return gson.toJson(map);
                }

                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                activity.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                map.put("code", 1);
                map.put("message", "没有找到对应的应用程序");
                return gson.toJson(map);
            }

            map.put("code", 0);
            map.put("message", "");
            return gson.toJson(map);
        } else {
            if (params.has("url")) {
                try {
                    url = params.getString("url");
                } catch (Exception e) {
                    map.put("code", 1);
                    map.put("message", "url格式错误");
                    return gson.toJson(map);
                }
            }

            if (!url.isEmpty()) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    map.put("code", 0);
                    map.put("message", "");
                    return gson.toJson(map);
                } catch (ActivityNotFoundException e) {
                    map.put("code", 1);
                    map.put("message", "没有找到对应的应用程序");
                    return gson.toJson(map);
                }
            } else {
                // Reached when neither packageName nor url gives a non-empty string.
                map.put("code", 1);
                map.put("message", "参数错误");
                return gson.toJson(map);
            }
        }
    }

    @Keep
    @JavascriptInterface
    public void launchWeb(Object parameters) {
        JSONObject params = (JSONObject)parameters;

        String url = JsonUtils.getString(params, "url");
        String content = JsonUtils.getString(params, "content");
        String way = JsonUtils.getString(params, "way");

        Activity activity = (Activity)activityRef.get();

        // The url, content and way values are passed on as extras for BrowserActivity to
        // interpret.
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("content", content);
        intent.putExtra("way", way);

        activity.startActivity(intent);
    }

    @Keep
    @JavascriptInterface
    public void requestPermissions(Object parameters, final ResultCallback resultCallback) {
        Activity activity = (Activity)activityRef.get();
        JSONArray permissions = (JSONArray)parameters;

        final Gson gson = new Gson();

        // Copies the JSONArray into a String array; an entry that cannot be read aborts with code
        // 1 before any system prompt.
        String[] permissionArr = new String[permissions.length()];
        for(int i = 0; i < permissions.length(); ++i) {
            try {
                permissionArr[i] = permissions.getString(i);
            } catch (Exception e) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("code", 1);
                map.put("msg", "权限参数错误");
                // Empty arrays keep the failure reply the same shape as a real result.
                map.put("granted", new String[0]);
                map.put("denied", new String[0]);
                map.put("neverAsk", new String[0]);
                resultCallback.onResult(gson.toJson(map));
                return;
            }
        }

        // The handler reports which permissions were granted, denied and denied with never ask
        // again, and all three lists go back to the page.
        PermissionHandler.requestPermissions(activity, new PermissionResultCallback() {
            @Override
            public void onResult(int code, String msg, List granted, List denied, List neverAsk) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("code", code);
                map.put("msg", msg);
                map.put("granted", granted);
                map.put("denied", denied);
                map.put("neverAsk", neverAsk);

                resultCallback.onResult(gson.toJson(map));
            }
        }, permissionArr);
    }

    @Keep
    @JavascriptInterface
    public void setReturnButton(Object parameters) {
        final CustomWebView webView = (CustomWebView)webViewRef.get();
        if (webView == null) {
            return;
        }

        // Bridge calls may arrive off the UI thread, so the web view change is posted to the web
        // view's own thread.
        webView.post(new Runnable() {
            public void run() {
                try {
                    boolean disabled = false;
                    String hash = "";

                    JSONObject params = (JSONObject)parameters;
                    // Missing keys leave return enabled (disable false) with an empty route.
                    disabled = JsonUtils.getBoolean(params, "disable", false);
                    hash = JsonUtils.getString(params, "route", "");

                    webView.updateDisableReturn(disabled, hash);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Keep
    @JavascriptInterface
    public boolean setScreenBrightness(Object parameters) {
        final Activity activity = (Activity)activityRef.get();
        if (activity == null) {
            return false;
        }

        // Maps a 0 to 1 value to a 0 to 255 window brightness with truncation, so 0.5 gives 127.
        double value = JsonUtils.getDouble((JSONObject)parameters, "value");
        final int alpha = (int)(value * 255.0D);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                BrightnessUtils.setWindowBrightness(activity.getWindow(), alpha);
            }
        });

        // True means the change was queued on the UI thread, not that it has been applied.
        return true;
    }

    public final int pxToDp(int px) {
        Activity activity = (Activity)activityRef.get();
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Integer conversion drops the fraction; for example 75 px at density 2.75 is 27.27 and
        // returns 27.
        return (int)(px / displayMetrics.density);
    }

    /**
     * Receives whether the back action is allowed and a message from the page.
     */
    public interface BackPressCallback {
        void onResult(boolean allow, String message);
    }

    /**
     * Calls the page handler with the web view's current hash; a null result, or one of an
     * unexpected type, allows the back action; a JSONObject supplies allow (default true) and
     * message; a Boolean is used as is.
     */
    public static void requestBackPress(final BackPressCallback callback) {
        WebViewActivity activity = MainApplication.getCurrentWebViewActivity();
        activity.webView.callHandler("__native_system__.onBackPress", new Object[]{activity.webView.getHash()}, new JsValueCallback() {
            @Override
            public void onValue(Object result) {
                final boolean isAllow;
                String message = "";
                if (result == null) {
                    isAllow = true;
                } else if (result instanceof JSONObject) {
                    JSONObject jo = (JSONObject)result;
                    isAllow = JsonUtils.getBoolean(jo, "allow", true);
                    message = JsonUtils.getString(jo, "message", "");
                } else if (result instanceof Boolean) {
                    isAllow = (Boolean)result;
                } else {
                    isAllow = true;
                }

                callback.onResult(isAllow, message);
            }
        });
    }
}
