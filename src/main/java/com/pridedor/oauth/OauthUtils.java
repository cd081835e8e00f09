/*
 * Bridges sign-in requests from a web page to the native authorizers. attach keeps one shared
 * OauthUtils instance and, on every call, replaces weak references to the current activity and web
 * view. sendAuth, exposed to JavaScript, normalises the provider name, checks that Alipay has its
 * info string, gets an authorizer from AuthorizerFactory for the held activity, and reports every
 * early failure or OauthException as a JSON SendAuthResponse through the callback. attach must run
 * before sendAuth, since sendAuth reads activityRef.
 */
package com.pridedor.oauth;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.blankj.utilcode.util.JsonUtils;
import com.google.gson.Gson;
import com.pridedor.zhuli.CustomWebView;

import java.lang.ref.WeakReference;

import auth.Authorizer;
import auth.AuthorizerFactory;

import org.json.JSONObject;

public class OauthUtils {
    public static final String TAG = OauthUtils.class.getSimpleName();
    public static OauthUtils instance = null;
    /**
     * Weak references keep these static fields from holding the activity or view alive; get() can
     * return null once they are collected.
     */
    public static WeakReference activityRef;
    public static WeakReference<CustomWebView> webView;

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls keep that
     * instance and only rebind the references.
     */
    public static synchronized OauthUtils attach(Activity activity, CustomWebView webView){
        if (instance == null) instance = new OauthUtils();
        activityRef = new WeakReference(activity);
        OauthUtils.webView = new WeakReference<>(webView);
        return instance;
    }

    @JavascriptInterface
    @Keep
    public void sendAuth(Object data, ResultCallback callback){
        // The bridge argument is cast directly, so anything other than a JSONObject throws
        // ClassCastException.
        JSONObject jsonObject = (JSONObject) data;
        String provider = JsonUtils.getString(jsonObject, "provider","");
        // Only exact lowercase names are mapped, for example "wechat" to "WeChat"; a name such as
        // "WECHAT" is left as is and rejected below.
        if("wechat".equals(provider)) {
            provider = "WeChat";
        }
        if("alipay".equals(provider)) {
            provider = "Alipay";
        }

        if(!"WeChat".equals(provider) && !"Alipay".equals(provider)){
            SendAuthResponse sendAuthResponse = new SendAuthResponse<String>("UNKNOWN");
            sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
            sendAuthResponse.setMessage("不支持的登录方式");
            callback.onResult(new Gson().toJson(sendAuthResponse));
            return;
        }

        //支付宝登录需要获取指定信息
        String info = "";
        // Only Alipay needs the info string; WeChat is passed the empty string.
        if("Alipay".equals(provider)){
            info = JsonUtils.getString(jsonObject, "info","");
            if(info.isEmpty()){
                SendAuthResponse sendAuthResponse = new SendAuthResponse<String>("UNKNOWN");
                sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                sendAuthResponse.setMessage("缺少必要参数");
                callback.onResult(new Gson().toJson(sendAuthResponse));
                return;
            }
        }


        Authorizer authorizer = AuthorizerFactory.create(provider, (Activity)activityRef.get());
        try{
            if(authorizer!=null) {
                authorizer.sendAuth(callback, info);
            }else{
                SendAuthResponse sendAuthResponse = new SendAuthResponse<String>("UNKNOWN");
                sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                sendAuthResponse.setMessage("不支持的登录方式");
                callback.onResult(new Gson().toJson(sendAuthResponse));
            }
        }catch (OauthException e){
            // The exception's own code and message are forwarded, tagged with the provider name.
            SendAuthResponse sendAuthResponse = new SendAuthResponse<String>(provider);
            sendAuthResponse.setCode(e.getErrorCode());
            sendAuthResponse.setMessage(e.getMessage());
            callback.onResult(new Gson().toJson(sendAuthResponse));
        }
    }
}
