/*
 * Runs an Alipay sign-in for a web bridge call and reports the outcome to that call's callback as
 * JSON. sendAuth checks the auth string, stores the callback in a field and starts a background
 * thread that runs the blocking AuthTask.authV2 call. That thread posts the raw result map to the
 * handler field as a message whose what is 2. The handler wraps the map in an AuthResult, copies
 * its parts into a SendAuthResponse, picks a code and message from the status values, and passes
 * the Gson JSON to the stored callback.
 */
package com.pridedor.oauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import auth.Authorizer;

public class Alipay implements Authorizer {

    public Activity activity;
    /**
     * Set by sendAuth and read later by the handler when the result arrives; each sendAuth call
     * overwrites it.
     */
    public ResultCallback callback;

    @Keep
    public Alipay(Activity activity) {
        this.activity = activity;
    }

    @Keep
    @Override
    public String sendAuth(ResultCallback callback, String authInfo) throws OauthException {
        // A null or empty auth string fails at once with the fail code (1), before any thread
        // starts or callback is stored.
        if(authInfo==null || authInfo.isEmpty()) throw new OauthException("参数错误", SendAuthResultStatus.fail.getValue());
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(activity);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);
                // The message carries the raw SDK map, and what is set to 2, the only value
                // handleMessage acts on.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // Assigned before the thread starts so the field is already set when the handler runs.
        this.callback = callback;

        Thread authThread = new Thread(authRunnable);
        authThread.start();
        // The real result is delivered only through the callback, so the return value carries
        // nothing.
        return null;
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * handleMessage runs there and not on the auth thread.
     */
    public final Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            if(msg.what==2){
                // Passing true makes AuthResult strip surrounding double quotes from each parsed
                // value.
                AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                String resultStatus = authResult.getResultStatus();
                SendAuthResponse sendAuthResponse = new SendAuthResponse<Map<String, String>>("Alipay");

                Map<String,String> authMap = new HashMap<>();
                authMap.put("resultCode", authResult.getResultCode());
                authMap.put("resultStatus",authResult.getResultStatus());
                authMap.put("authCode",authResult.getAuthCode());
                authMap.put("openId",authResult.getOpenId());
                authMap.put("result",authResult.getResult());
                authMap.put("resultMessage",authResult.getMemo());
                sendAuthResponse.setData(authMap);

                // 判断resultStatus 为9000且result_code为200则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    // Success needs both resultStatus "9000" and result code "200"; for example,
                    // status "9000" with result code "202" falls to the else branch and reports
                    // 授权失败.
                    sendAuthResponse.setCode(SendAuthResultStatus.success.getValue());
                    sendAuthResponse.setMessage("授权成功");
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    // "6001" is reported with the same fail code as other failures, so a caller
                    // tells a cancel apart only by the message or by resultStatus in the data.
                    sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                    sendAuthResponse.setMessage("授权取消");
                } else {
                    // 其他状态值则为授权失败
                    sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                    sendAuthResponse.setMessage("授权失败");
                }
                callback.onResult(new Gson().toJson(sendAuthResponse));
            }
        }
    };

    /**
     * Parses the map from authV2: copies the status, result and memo entries, then pulls the open
     * id, auth code and result code out of the result string; any part that is missing stays null.
     */
    public static class AuthResult {
        public String resultStatus;
        public String result;
        public String memo;
        public String openId;
        public String authCode;
        public String resultCode;

        public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
            if (rawResult == null) {
                return;
            }

            // Only the three known keys are copied; any other key in the map is ignored.
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }

            // Starts empty so that a missing result string yields no parts and the three parsed
            // fields stay null.
            String[] resultValue = {};
            if (result != null) {
                // For example, "result_code=200&auth_code=abc&alipay_open_id=xyz" splits into
                // three parts, and each is matched by its prefix below.
                resultValue = result.split("&");
            }


            for (String value : resultValue) {
                if (value.startsWith("alipay_open_id")) {
                    // getValue cuts off the key and "=", then removeBrackets strips quotes, so
                    // alipay_open_id="xyz" becomes xyz.
                    openId = removeBrackets(getValue("alipay_open_id=", value), removeBrackets);
                } else if (value.startsWith("auth_code")) {
                    authCode = removeBrackets(getValue("auth_code=", value), removeBrackets);
                } else if (value.startsWith("result_code")) {
                    resultCode = removeBrackets(getValue("result_code=", value), removeBrackets);
                }
            }
        }

        public String getOpenId() {
            return openId;
        }
        public String getAuthCode() {
            return authCode;
        }
        public String getMemo() {
            return memo;
        }
        public String getResult() {
            return result;
        }
        public String getResultCode() {
            return resultCode;
        }
        public String getResultStatus() {
            return resultStatus;
        }
        /**
         * Drops the first key.length() characters without checking that they match the key; the
         * constructor passes only parts it already matched by prefix.
         */
        public final String getValue(String key, String value) {
            return value.substring(key.length());
        }
        /**
         * Removes at most one leading and one trailing double quote; null, empty input or a false
         * flag returns the value unchanged, and a lone quote becomes the empty string.
         */
        public final String removeBrackets(String value, boolean shouldRemove) {
            if (!shouldRemove || TextUtils.isEmpty(value)) {
                return value;
            }
            String result = value;
            if (result.startsWith("\"")) {
                // replaceFirst takes a regex, but a double quote has no special meaning in one, so
                // this removes exactly the leading quote.
                result = result.replaceFirst("\"", "");
            }
            if (result.endsWith("\"")) {
                result = result.substring(0, result.length() - 1);
            }
            return result;
        }
        @Override
        public String toString() {
            // openId and resultCode are left out of this text.
            return "authCode={" + authCode + "}; resultStatus={" + resultStatus + "}; memo={"
                    + memo + "}; result={" + result + "}";
        }
    }
}
