/*
 * Runs an Alipay payment and reports the outcome to the stored callback as JSON. pay checks that
 * the Alipay app is installed and that the order string is not empty, throwing PayException with
 * 支付异常 (3) if not, then stores the callback and runs the blocking PayTask.payV2 on a new thread.
 * That thread logs the raw result and posts it to the handler as a message whose what is 1. The
 * handler wraps the map in a PayResult, maps resultStatus to a PayResultStatus code and message in
 * a map from buildResult, and sends the Gson JSON.
 */
package com.pridedor.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.pridedor.zhuli.R;

import java.util.Map;

import util.AppInstallChecker;

public class Alipay implements PayProvider {

    public static String logTag = "Alipay";
    public Activity activity;
    public ResultCallback callback;

    @Keep
    public Alipay(Activity activity) {
        this.activity = activity;
    }

    @Keep
    @Override
    public void pay(String data, ResultCallback callback) throws PayException {
        //检查支付宝客户端
        boolean isAlipayInstalled = AppInstallChecker.isInstalled(activity, activity.getString(R.string.alipay_package_name));
        if(!isAlipayInstalled){
            throw new PayException("未安装支付宝客户端", PayResultStatus.支付异常.getValue());
        }

        // The full order string is logged before the empty check.
        Log.i(logTag+".pay", "支付宝支付="+data);
        if(data.isEmpty()) throw new PayException("参数错误",PayResultStatus.支付异常.getValue());
        // Stored before the thread starts so that the handler finds it when the result arrives;
        // each call overwrites it.
        this.callback = callback;

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = payTask.payV2(data, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // what is 1, the only value the handler acts on.
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so the
     * result is handled there.
     */
    public final Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            if(msg.what==1){
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                Map resultMap = buildResult("Alipay");
                // resultCode carries the raw status string and resultMessage the SDK memo,
                // whatever code is chosen below.
                resultMap.put("resultCode", resultStatus);
                resultMap.put("resultMessage", payResult.getMemo());
                // "9000" gives 支付成功 (0) and "6001" gives 支付取消 (2); "4000", "6002" and "9001" give
                // 支付失败 (1) with their own text; any other value, for example "8000" or null, gives
                // 支付异常 (3).
                if (TextUtils.equals(resultStatus, "9000")) {//支付成功
                    resultMap.put("code", PayResultStatus.支付成功.getValue());
                    // Gson writes an enum constant by its name, so msg comes out as the text 支付成功.
                    resultMap.put("msg", PayResultStatus.支付成功);
                } else if (TextUtils.equals(resultStatus, "6001")) {//支付取消
                    resultMap.put("code", PayResultStatus.支付取消.getValue());
                    resultMap.put("msg", PayResultStatus.支付取消);
                } else if(TextUtils.equals(resultStatus, "4000")){
                    resultMap.put("code", PayResultStatus.支付失败.getValue());
                    resultMap.put("msg", "系统异常");
                } else if(TextUtils.equals(resultStatus, "6002")){
                    resultMap.put("code", PayResultStatus.支付失败.getValue());
                    resultMap.put("msg", "网络异常");
                } else if(TextUtils.equals(resultStatus, "9001")){
                    resultMap.put("code", PayResultStatus.支付失败.getValue());
                    resultMap.put("msg", "等待支付宝端完成认证");
                } else{//其他状态
                    resultMap.put("code", PayResultStatus.支付异常.getValue());
                    resultMap.put("msg", PayResultStatus.支付异常);
                }

                callback.onResult(new Gson().toJson(resultMap));
            }
        }
    };

    /**
     * Copies the status, result and memo entries from the payV2 map, leaving each null when its
     * key is absent or the map is null.
     */
    public static class PayResult {
        public String resultStatus;
        public String result;
        public String memo;

        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        public String getResult() {
            return result;
        }
        public String getMemo() {
            return memo;
        }
        public String getResultStatus() {
            return resultStatus;
        }


    }


}
