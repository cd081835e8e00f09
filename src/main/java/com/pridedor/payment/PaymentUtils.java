/*
 * Page-facing payment bridge kept as one shared instance. Each getInstance call replaces the weak
 * activity reference that pay reads. pay reads provider and data from the page's JSON, picks
 * WeChat or Alipay with a case-insensitive match, and hands the data string to it. Any
 * PayException, including the one raised for an unknown provider, is turned into a {provider,
 * code, msg} JSON answer on the same callback.
 */
package com.pridedor.payment;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;
import com.pridedor.zhuli.CustomWebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 页面的支付桥 __native_payment__：pay({provider, data}) 交给对应的 PayProvider。 */
public class PaymentUtils {

    public static PaymentUtils instance;

    public static WeakReference<Activity> activityRef;

    public static synchronized PaymentUtils getInstance(Activity activity, CustomWebView webView) {
        if (instance == null) {
            instance = new PaymentUtils();
        }
        // The reference is replaced on every call, so later pay calls use the activity from the
        // most recent getInstance.
        activityRef = new WeakReference<>(activity);
        return instance;
    }

    @JavascriptInterface
    @Keep
    public void pay(Object data, ResultCallback callback) {
        // The page argument must arrive as a JSONObject; a missing provider or data key reads as
        // an empty string.
        JSONObject jsonObject = (JSONObject) data;
        String provider = JsonUtils.getString(jsonObject, "provider", "");
        String payData = JsonUtils.getString(jsonObject, "data", "");

        Activity activity = activityRef.get();
        PayProvider payProvider = null;
        if ("wechat".equalsIgnoreCase(provider)) {
            payProvider = new WeChat(activity);
        } else if ("alipay".equalsIgnoreCase(provider)) {
            payProvider = new Alipay(activity);
        }

        try {
            if (payProvider == null) {
                // An empty or unknown provider goes through the same catch block as a provider's
                // own failure.
                throw new PayException("不支持的支付方式", PayResultStatus.支付异常.getValue());
            }
            payProvider.pay(payData, callback);
        } catch (PayException e) {
            // For example, provider "paypal" answers {"provider":"paypal","code":<value of
            // 支付异常>,"msg":"不支持的支付方式"}; only PayException is caught here.
            Map<String, Object> result = new HashMap<>();
            result.put("provider", provider);
            result.put("code", e.getErrorCode());
            result.put("msg", e.getMessage());
            callback.onResult(GsonUtils.toJson(result));
        }
    }
}
