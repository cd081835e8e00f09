/*
 * Bridges a web page to the app's ad code. Each @JavascriptInterface method takes a JSONObject of
 * options from the page and fills in defaults for absent keys. It then either forwards the call to
 * InterstitialAdUtils or NativeAdUtils, starts SplashActivity, or stores ad-network settings
 * through SharedPrefsUtils. The static getters read those same preference keys back, so a setter
 * such as setSplashAd and a reader such as getSplashAdPlatform must agree on key names and value
 * types. getInstance has to run first: it records the activity and web view that loadNative,
 * closeNative and the setters dereference.
 */
package com.pridedor.ad;

import adsdk.AdSdkInitBeiZi;
import adsdk.AdSdkInitYiFan;
import ads.InterstitialAdUtils;
import ads.NativeAd;
import ads.NativeAdUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.pridedor.zhuli.CustomWebView;
import com.pridedor.zhuli.MainApplication;
import com.pridedor.zhuli.SplashActivity;

import bridge.ResultCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import config.SharedPrefsUtils;

import screen.ScreenUtils;

/**
 * The bridge methods keep no per-instance fields; all shared state lives in the static references
 * and the processing flag.
 */
public class AdUtils {
    public static AdUtils instance;
    /**
     * Both references are replaced on every getInstance call, so all methods use the most recently
     * passed activity and web view. Because they are weak, get() returns null once those objects
     * are collected.
     */
    public static WeakReference<ViewGroup> webViewRef;
    public static WeakReference<Activity> activityRef;

    // 广告是否正在处理中
    public static boolean processingAd = false;

    /**
     * This is the only writer of processingAd in this class; getAdStatus reports whatever value
     * was last set here.
     */
    public static void setProcessingAd(boolean processing) {
        processingAd = processing;
    }

    /**
     * Returns a raw WeakReference, so callers must cast what get() returns, as loadNative does to
     * ViewGroup.
     */
    public static WeakReference getWebViewRef() {
        return webViewRef;
    }

    /**
     * The instance is created once under the class lock, but the activity and web view references
     * are overwritten on every call, including calls that find the instance already built.
     */
    public static synchronized AdUtils getInstance(Activity activity, CustomWebView customWebView) {
        if (instance == null) {
            instance = new AdUtils();
        }
        activityRef = new WeakReference<>(activity);
        webViewRef =  new WeakReference<>(customWebView);
        return instance;
    }


    /**
     * setSplashAd stores this value as an Integer parsed from the page's string, which this cast
     * relies on; it reads 0 when nothing has been saved.
     */
    public static int getSplashAdPlatform(Context context) {
        return (Integer) SharedPrefsUtils.get(context, "splash_ad_platform", 0);
    }

    public static String getSplashAdSpaceId(Context context) {
        return (String) SharedPrefsUtils.get(context, "splash_ad_space_id", "");
    }

    /**
     * Boolean.TRUE.equals turns a missing key, a stored false or a non-Boolean value into false
     * without a cast that could throw; the other is...Enabled readers use the same pattern.
     */
    public static boolean isUniAdEnabled(Context context) {
        Object val = SharedPrefsUtils.get(context, "use_uni_ad", false);
        return Boolean.TRUE.equals(val);
    }

    /**
     * setUniAdSdk fills this key from the page's "uniId" field, while getUniAppId reads the value
     * it takes from "appId".
     */
    public static String getUniAdId(Context context) {
        return (String) SharedPrefsUtils.get(context, "uni_ad_ad_id", "");
    }

    public static String getUniAppId(Context context) {
        return (String) SharedPrefsUtils.get(context, "uni_ad_app_id", "");
    }

    public static String getCjAppId(Context context) {
        return (String) SharedPrefsUtils.get(context, "cj_app_id", "");
    }

    public static String getYiFanAppId(Context context) {
        return (String) SharedPrefsUtils.get(context, "yi_fan_app_id", "");
    }

    public static boolean isSplashAdEnabled(Context context) {
        Object val = SharedPrefsUtils.get(context, "use_splash_ad", false);
        return Boolean.TRUE.equals(val);
    }

    /**
     * Ignores its context and the saved settings, so every call returns the same literal.
     */
    public static String getFixedAppId(Context context) {
        return "20159";
    }

    public static boolean isYiFanEnabled(Context context) {
        Object val = SharedPrefsUtils.get(context, "use_yi_fan", false);
        return Boolean.TRUE.equals(val);
    }

    public static boolean isBeiZisEnabled(Context context) {
        Object val = SharedPrefsUtils.get(context, "use_bei_zis", false);
        return Boolean.TRUE.equals(val);
    }

    public static boolean isCjEnabled(Context context) {
        Object val = SharedPrefsUtils.get(context, "use_cj", false);
        return Boolean.TRUE.equals(val);
    }

    /**
     * Defaults for absent keys are an empty position and spaceId, platform 2, timeout 5000 and
     * version 1. A value of the wrong type sends the exception message to the callback without
     * stopping the method, so the default is kept and the load still runs. For example,
     * {"spaceId":"a","timeout":"x"} reports the getInt failure, then loads with timeout 5000.
     */
    @Keep
    @JavascriptInterface
    public void loadInterstitial(Object object, ResultCallback nativeCallback) {
        JSONObject jsonObject = (JSONObject) object;
        String position = "";
        if (jsonObject.has("position")) {
            try {
                position = jsonObject.getString("position");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        String spaceId = "";
        if (jsonObject.has("spaceId")) {
            try {
                spaceId = jsonObject.getString("spaceId");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        int platform = 2;
        if (jsonObject.has("platform")) {
            try {
                platform = jsonObject.getInt("platform");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        int timeout = 5000;
        if (jsonObject.has("timeout")) {
            try {
                timeout = jsonObject.getInt("timeout");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        int version = 1;
        if (jsonObject.has("version")) {
            try {
                version = jsonObject.getInt("version");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        // Version is passed before timeout here, the reverse of their order in
        // NativeAdUtils.create.
        InterstitialAdUtils.loadInterstitial(position, spaceId, platform, version, timeout, nativeCallback);
    }


    /**
     * Without a position key this does nothing, and on success it sends nothing back; only a
     * failure in reading position reaches the callback.
     */
    @Keep
    @JavascriptInterface
    public void closeNative(Object object, ResultCallback nativeCallback) {
        JSONObject jsonObject = (JSONObject) object;
        if (jsonObject.has("position")) {
            try {
                String position = jsonObject.getString("position");
                Activity activity = activityRef.get();
                // NativeAdUtils.close is posted to the UI thread through the stored activity,
                // whichever thread the bridge calls on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NativeAdUtils.close(position);
                    }
                });
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
    }

    @Keep
    @JavascriptInterface
    public String switchLimitPersonal(Object object) {
        // The argument is unboxed directly, so it must be a non-null Boolean. Only SDKs whose
        // initialized flag is already true receive the setting, and the same confirmation string
        // is returned whether zero, one or both were updated.
        boolean isLimit = (Boolean) object;
        if (AdSdkInitBeiZi.initialized) {
            AdSdkInitBeiZi.setLimitPersonal(isLimit);
        }
        if (AdSdkInitYiFan.initialized) {
            AdSdkInitYiFan.setLimitPersonal(isLimit);
        }
        return "设置成功";
    }

    @Keep
    @JavascriptInterface
    public void loadNative(Object object, ResultCallback nativeCallback) {
        // This activity is read once and then used both for screen measurement and for showing the
        // ad.
        Activity activity = activityRef.get();
        JSONObject jsonObject = (JSONObject) object;
        String position = "";
        if (jsonObject.has("position")) {
            try {
                position = jsonObject.getString("position");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        String spaceId = "";
        if (jsonObject.has("spaceId")) {
            try {
                spaceId = jsonObject.getString("spaceId");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        int timeout = 5000;
        if (jsonObject.has("timeout")) {
            try {
                timeout = jsonObject.getInt("timeout");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        int version = 1;
        if (jsonObject.has("version")) {
            try {
                version = jsonObject.getInt("version");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        // Width defaults to the full screen width from ScreenUtils. A supplied width, like height,
        // is passed on as given, while x and y go through dpToPx.
        int width = ScreenUtils.getScreenWidth(activity);
        if (jsonObject.has("width")) {
            try {
                width = jsonObject.getInt("width");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        int height = 0;
        if (jsonObject.has("height")) {
            try {
                height = jsonObject.getInt("height");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        int offsetX = 0;
        if (jsonObject.has("x")) {
            try {
                offsetX = jsonObject.getInt("x");
                offsetX = ScreenUtils.dpToPx(activity, offsetX);
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        int offsetY = 0;
        if (jsonObject.has("y")) {
            try {
                offsetY = jsonObject.getInt("y");
                offsetY = ScreenUtils.dpToPx(activity, offsetY);
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        // The ad is built on the calling thread and shown on the UI thread inside the web view
        // container looked up when the Runnable runs. The callback is used only for option parse
        // errors.
        NativeAd ad = NativeAdUtils.create(position, spaceId, timeout, version, width, height, offsetX, offsetY);
        activityRef.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ad.show(activity, (ViewGroup) getWebViewRef().get());
            }
        });
    }

    @Keep
    @JavascriptInterface
    public void setBeiZis(Object object) {
        Activity activity = activityRef.get();
        JSONObject jsonObject = (JSONObject) object;
        if (jsonObject.has("enable")) {
            try {
                boolean enable = jsonObject.getBoolean("enable");
                SharedPrefsUtils.put(activity, "use_bei_zis", enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("appId")) {
            try {
                String appId = jsonObject.getString("appId");
                SharedPrefsUtils.put(activity, "bei_zi_app_id", appId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    @JavascriptInterface
    public void setSplashAd(Object object) {
        Activity activity = activityRef.get();
        JSONObject jsonObject = (JSONObject) object;
        if (jsonObject.has("enable")) {
            try {
                boolean enable = jsonObject.getBoolean("enable");
                // Read back by isSplashAdEnabled and isUseSplashAd.
                SharedPrefsUtils.put(activity, "use_splash_ad", enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("spaceId")) {
            try {
                String spaceId = jsonObject.getString("spaceId");
                SharedPrefsUtils.put(activity, "splash_ad_space_id", spaceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("platform")) {
            try {
                // getString also accepts a JSON number, so 3 and "3" both store Integer 3, which
                // getSplashAdPlatform casts back. A non-numeric string throws
                // NumberFormatException and keeps the previously saved platform.
                String platform = jsonObject.getString("platform");
                SharedPrefsUtils.put(activity, "splash_ad_platform", Integer.parseInt(platform));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    @JavascriptInterface
    public void setUniAdSdk(Object object) {
        Activity activity = activityRef.get();
        JSONObject jsonObject = (JSONObject) object;
        if (jsonObject.has("enable")) {
            try {
                boolean enable = jsonObject.getBoolean("enable");
                SharedPrefsUtils.put(activity, "use_uni_ad", enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("appId")) {
            try {
                String appId = jsonObject.getString("appId");
                SharedPrefsUtils.put(activity, "uni_ad_app_id", appId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("uniId")) {
            try {
                String uniId = jsonObject.getString("uniId");
                SharedPrefsUtils.put(activity, "uni_ad_ad_id", uniId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    @JavascriptInterface
    public void setYfSdk(Object object) {
        Activity activity = activityRef.get();
        JSONObject jsonObject = (JSONObject) object;
        if (jsonObject.has("enable")) {
            try {
                boolean enable = jsonObject.getBoolean("enable");
                SharedPrefsUtils.put(activity, "use_yi_fan", enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("appId")) {
            try {
                String appId = jsonObject.getString("appId");
                SharedPrefsUtils.put(activity, "yi_fan_app_id", appId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    @JavascriptInterface
    public void setCJSdk(Object object) {
        Activity activity = activityRef.get();
        JSONObject jsonObject = (JSONObject) object;
        if (jsonObject.has("enable")) {
            try {
                boolean enable = jsonObject.getBoolean("enable");
                SharedPrefsUtils.put(activity, "use_cj", enable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("appId")) {
            try {
                String appId = jsonObject.getString("appId");
                SharedPrefsUtils.put(activity, "cj_app_id", appId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Keep
    @JavascriptInterface
    public boolean isUseBeiZis(Object object) {
        return isBeiZisEnabled(activityRef.get());
    }

    @Keep
    @JavascriptInterface
    public boolean isUseSplashAd(Object object) {
        return isSplashAdEnabled(activityRef.get());
    }

    @Keep
    @JavascriptInterface
    public void loadHotStartSplash(Object object, ResultCallback nativeCallback) {
        JSONObject jsonObject = (JSONObject) object;
        // Unlike the int platform used for interstitials, platform stays a String (default "3")
        // and is passed to SplashActivity as a String extra, along with spaceId.
        String platform = "3";
        if (jsonObject.has("platform")) {
            try {
                platform = jsonObject.getString("platform");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        String spaceId = "";
        if (jsonObject.has("spaceId")) {
            try {
                spaceId = jsonObject.getString("spaceId");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        // timeout 与 version 只做校验，出错时回调错误信息
        if (jsonObject.has("timeout")) {
            try {
                jsonObject.getInt("timeout");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        if (jsonObject.has("version")) {
            try {
                jsonObject.getInt("version");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        // The launching context comes from MainApplication rather than from activityRef.
        Context context = MainApplication.getCurrentWebViewActivity();
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("platform", platform);
        intent.putExtra("spaceId", spaceId);
        context.startActivity(intent);
        // Sent as soon as startActivity returns, not when the splash screen closes, and it follows
        // any parse errors already reported above.
        nativeCallback.onResult("结束");

    }

    @Keep
    @JavascriptInterface
    public void showInterstitial(Object object, ResultCallback nativeCallback) {
        JSONObject jsonObject = (JSONObject) object;
        String position = "";
        if (jsonObject.has("position")) {
            try {
                position = jsonObject.getString("position");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        String spaceId = "";
        if (jsonObject.has("spaceId")) {
            try {
                spaceId = jsonObject.getString("spaceId");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        // The platform the ad was loaded under (loadInterstitial's default 2) finds it again.
        int platform = 2;
        if (jsonObject.has("platform")) {
            try {
                platform = jsonObject.getInt("platform");
            } catch (Exception e) {
                nativeCallback.onResult(e.getMessage());
            }
        }
        // Unlike loadInterstitial, this reads no timeout or version before handing over.
        InterstitialAdUtils.showInterstitial(position, spaceId, platform, nativeCallback);
    }

    @Keep
    @JavascriptInterface
    public String getAdStatus(Object object) {
        JSONObject jsonObject = (JSONObject) object;
        Map<String, Object> result = new HashMap<>();
        result.put("is_processing_ad", processingAd);
        return new Gson().toJson(result);
    }

}
