/*
 * Lets page JavaScript open a WeChat mini program and receive the outcome as a JSON string through
 * a ResultCallback. It checks that the WeChat app is installed, reads originalId, path and an
 * optional type from the JSON argument, registers a response callback with MiniProgramLauncher,
 * then starts WXEntryActivity with those values as extras. Failures reply {"code":1,"msg":...},
 * and the launcher response is wrapped as {"code":0,"msg":"","data":response}.
 */
package com.pridedor.wechat;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.pridedor.userplatform.wxapi.WXEntryActivity;
import com.pridedor.zhuli.CustomWebView;
import com.pridedor.zhuli.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import response.MiniProgramLauncher;
import response.ResponseCallback;

import util.AppInstallChecker;

public class WeChatUtils {

    public static WeChatUtils instance;

    public static WeakReference<Activity> activityRef;

    /**
     * Keeps one shared instance but replaces activityRef on each call. launchMiniProgram needs a
     * call here first, since it reads the activity from this reference.
     */
    public static synchronized WeChatUtils getInstance(Activity activity, CustomWebView webView) {
        if (instance == null) {
            instance = new WeChatUtils();
        }
        // 更新传入的 Activity
        activityRef = new WeakReference<>(activity);
        return instance;
    }

    @JavascriptInterface
    @Keep
    public void launchMiniProgram(Object arg, final ResultCallback callback) {
        // The weak reference yields the activity passed to the latest getInstance call.
        Activity activity = activityRef.get();
        if (!AppInstallChecker.isInstalled(activity, activity.getString(R.string.wechat_package_name))) {
            Map<String, Object> result = new HashMap<>();
            result.put("code", 1);
            result.put("msg", "未安装微信客户端");
            callback.onResult(new Gson().toJson(result));
            return;
        }
        JSONObject obj = (JSONObject) arg;
        String originalId;
        String path;
        // type defaults to 0 when absent. originalId and path are required, and a missing one ends
        // in the parameter-error reply.
        int type = 0;
        try {
            originalId = obj.getString("originalId");
            path = obj.getString("path");
            if (obj.has("type")) {
                type = obj.getInt("type");
            }
        } catch (Exception e) {
            // 构造返回数据给 JS
            Map<String, Object> result = new HashMap<>();
            result.put("code", 1);
            result.put("msg", "参数异常");
            callback.onResult(new Gson().toJson(result));
            return;
        }
        // The callback is registered before WXEntryActivity starts, so a response that arrives
        // after the launch finds it already set.
        MiniProgramLauncher.setCallback(new ResponseCallback(){
            @Override
            public void onResponse(String response) {
                Map<String, Object> result = new HashMap<>();
                result.put("code", 0);
                result.put("msg", "");
                result.put("data", response);
                callback.onResult(new Gson().toJson(result));
            }
        });
		// 跳转目标Activity并传递参数
        Intent intent = new Intent(activity, WXEntryActivity.class);
        intent.putExtra("actionType", ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM);
        intent.putExtra("originalId", originalId);
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }
}
