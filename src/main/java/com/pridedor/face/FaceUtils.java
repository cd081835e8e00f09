/*
 * Exposes a JavaScript-callable entry that reads face-check options from a JSON object into
 * FaceConfig, registers a callback with FaceSdkHelper and opens FaceActivity. The activity comes
 * from the static activityRef set by getInstance, so getInstance must run before init. Both the
 * outcome reported through FaceCallback and any option-parsing error are returned to the page as
 * one JSON string through the ResultCallback.
 */
package com.pridedor.face;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.google.gson.Gson;
import com.pridedor.zhuli.CustomWebView;

import facesdk.FaceCallback;
import facesdk.FaceConfig;
import facesdk.FaceSdkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceUtils {
    public static FaceUtils instance;
    public static WeakReference<Activity> activityRef;
    /**
     * One shared instance is kept, but each call replaces activityRef, so init always launches
     * from the activity passed most recently.
     */
    public static FaceUtils getInstance(Activity activity, CustomWebView webView) {
        if (instance == null) {
            instance = new FaceUtils();
        }
        activityRef= new WeakReference<>(activity);
        return instance;
    }

    @Keep
    @JavascriptInterface
    public void init(Object params, ResultCallback callback) {
        // Success yields {"code":0,"base64Image":...}; failures yield the given code and message,
        // e.g. {"code":1,"error":...} for any bad option below.
        FaceCallback handler = new FaceCallback() {
            @Override
            public void onSuccess(String imageBase64) {
                Map<String, Object> data = new HashMap<>();
                data.put("code", 0);
                data.put("base64Image", imageBase64);
                callback.onResult(new Gson().toJson(data));
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Map<String, Object> data = new HashMap<>();
                data.put("code", errorCode);
                data.put("error", errorMessage);
                callback.onResult(new Gson().toJson(data));
            }
        };
        // params must be a JSONObject, or the cast throws ClassCastException before anything is
        // set.
        JSONObject setting = (JSONObject) params;
        // 开关选项
        FaceConfig config = FaceConfig.getInstance();
        // Labelled block, so break settings jumps past the remaining options straight to launching
        // the face screen. An early return on a bad option leaves the options set before it
        // already applied to config.
        settings:
        {
            //  设置是否进行活体检测
            if (setting.has("actionLive")) {
                boolean isLive;
                try {
                    // org.json's getBoolean accepts true/false or the strings "true"/"false" and
                    // throws JSONException for anything else.
                    isLive = setting.getBoolean("actionLive");
                    config.setActionLive(isLive);
                } catch (JSONException e) {
                    handler.onError(1, "活体检测开关参数格式错误");
                    return;
                }
                // 如果不需要活体则跳过其余参数设置
                if (!isLive) {
                    break settings;
                }
            }

            // 使用哪些活体动作
            if (setting.has("livenessTypes")) {
                try {
                    List<LivenessTypeEnum> list = new ArrayList<>();

                    JSONArray array = setting.getJSONArray("livenessTypes");
                    for (int i = 0; i < array.length(); i++) {
                        // Each entry must be an exact LivenessTypeEnum constant name; valueOf
                        // throws on any other name, which the catch reports as a format error.
                        list.add(LivenessTypeEnum.valueOf(array.getString(i)));
                    }
                    config.setLivenessTypes(list);
                } catch (Exception e) {
                    handler.onError(1, "活体动作参数格式错误");
                    return;
                }
            } else {
                // Without a livenessTypes list, mode 3 is set instead.
                config.setLivenessMode(3);
            }

            try {
                // 是否开启动作活体随机
                if (setting.has("livenessRandom")) {
                    config.setLivenessRandom(setting.getBoolean("livenessRandom"));
                }
            } catch (Exception e) {
                handler.onError(1, "活体随机开关参数格式错误");
                return;
            }

            // 设置语音播报开关
            try {
                if (setting.has("openSound")) {
                    config.setOpenSound(setting.getBoolean("openSound"));
                }
            } catch (Exception e) {
                handler.onError(1, "语音播报开关参数格式错误");
                return;
            }

            // 设置质量等级
            try {
                if (setting.has("qualityLevel")) {
                    config.setQualityLevel(setting.getInt("qualityLevel"));
                }
            } catch (Exception e) {
                handler.onError(1, "质量等级参数格式错误");
                return;
            }
        }

        Activity activity = activityRef.get();
        // The handler is passed to FaceSdkHelper before FaceActivity is started.
        FaceSdkHelper.start(handler);
        Intent intent = new Intent(activity, FaceActivity.class);
        activity.startActivity(intent);
    }
}
