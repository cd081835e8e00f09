/*
 * Starts a WeChat payment or a WeChat business view from a JSON order string. pay checks that the
 * app is installed, parses the data into a string map, chooses the command from "type" and checks
 * that command's fields. It then sets a ResponseCallback on ResponseListenerHolder and starts
 * WXPayEntryActivity with the request in extras. When the response comes back, the callback turns
 * it into a result map through buildBaseResult or buildOpenBusinessResult, sends it as JSON and
 * clears the listener. Problems found before the activity starts are thrown as PayException with
 * 支付异常 (3).
 */
package com.pridedor.payment;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.pridedor.userplatform.wxapi.WXPayEntryActivity;
import com.pridedor.zhuli.R;

import java.util.Map;
import java.util.Objects;

import util.AppInstallChecker;

public class WeChat implements PayProvider {
    public Activity activity;

    @Keep
    public WeChat(Activity activity) {
        this.activity = activity;
    }

    @Keep
    @Override
    public void pay(final String data, final ResultCallback resultCallback) throws PayException {
        //检查微信客户端
        boolean isWeChatInstalled = AppInstallChecker.isInstalled(activity, activity.getString(R.string.wechat_package_name));
        if(!isWeChatInstalled){
            throw new PayException("未安装微信客户端", PayResultStatus.支付异常.getValue());
        }

        Map dataMap = GsonUtils.fromJson(data, new TypeToken<Map<String, String>>(){}.getType());

        // A missing or empty "type" falls back to COMMAND_PAY_BY_WX, for example "type":""; a
        // non-numeric value throws NumberFormatException instead of PayException.
        int type = 0;
        if(dataMap.containsKey("type")){
            String typeStr = (String) dataMap.get("type");
            if(typeStr!=null && !typeStr.isEmpty()){
                type = Integer.parseInt((String) dataMap.get("type"));
            }else{
                type = ConstantsAPI.COMMAND_PAY_BY_WX;
            }
        }else{
            type = ConstantsAPI.COMMAND_PAY_BY_WX;
        }

        // For a business view payReq stays null, and for a payment query stays null; all of these
        // are still put into the extras.
        PayReq payReq = null;
        int miniProgramType = 0;
        String query = null;
        switch (type){
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                payReq = new PayReq();
                payReq.appId = (String) dataMap.get("appid");
                payReq.nonceStr = (String) dataMap.get("noncestr");
                payReq.packageValue = (String) dataMap.get("package");
                payReq.partnerId = (String) dataMap.get("partnerid");
                payReq.prepayId = (String) dataMap.get("prepayid");
                payReq.sign = (String) dataMap.get("sign");
                payReq.timeStamp = (String) dataMap.get("timestamp");
                // The SDK's checkArgs decides whether the payment fields are valid, and a false
                // result becomes 参数错误.
                if(!payReq.checkArgs()) throw new PayException("参数错误",PayResultStatus.支付异常.getValue());

                break;
            case ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW:
                query = (String) dataMap.get("query");
                // Parsed before query is checked, so a missing miniProgramType throws
                // NullPointerException even when query is empty; only 0, 1 and 2 are accepted
                // after that.
                miniProgramType = Integer.parseInt(Objects.requireNonNull((String) dataMap.get("miniProgramType")));
                if(query==null || query.isEmpty()) throw new PayException("业务参数错误",PayResultStatus.支付异常.getValue());

                if(miniProgramType!=0&&miniProgramType!=1&&miniProgramType!=2) throw new PayException("小程序版本错误",PayResultStatus.支付异常.getValue());
                break;
            default:
                // Any other command number is rejected before a listener is set or an activity
                // starts.
                throw new PayException("方法不支持",PayResultStatus.支付异常.getValue());
        }

        // The holder keeps one listener, which each call replaces; a response type other than
        // these two cases leaves it set.
        ResponseListenerHolder.setListener(new ResponseCallback() {
            @Override
            public void onResp(int type, BaseResp baseResp) {
                switch (type) {
                    case ConstantsAPI.COMMAND_PAY_BY_WX:
                        Map resultMap = toBaseResultMap(WeChat.this, baseResp);
                        resultCallback.onResult(GsonUtils.toJson(resultMap));
                        // Cleared after one result so that later responses do not reach this
                        // caller's callback.
                        ResponseListenerHolder.setListener(null);
                        break;
                    case ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW:
                        // The response is cast to WXOpenBusinessView.Resp to read its
                        // business-view fields.
                        Map businessResultMap = toOpenBusinessResultMap(WeChat.this, (WXOpenBusinessView.Resp)baseResp);
                        resultCallback.onResult(GsonUtils.toJson(businessResultMap));
                        ResponseListenerHolder.setListener(null);
                        break;
                }
            }
        });


        // The activity gets the command, the order as JSON, the query and the mini-program type as
        // extras.
        Intent intent = new Intent(activity, WXPayEntryActivity.class);
        intent.putExtra("actionType", type);
        intent.putExtra("orderInfo", GsonUtils.toJson(payReq));
        intent.putExtra("query", query);
        intent.putExtra("miniProgramType", miniProgramType);
        activity.startActivity(intent);
    }

    /**
     * Static bridge that lets the anonymous listener call the instance builder through
     * WeChat.this.
     */
    public static Map toBaseResultMap(WeChat that, BaseResp baseResp){
        return that.buildBaseResult(baseResp);
    }

    /**
     * Puts errCode as a decimal string in resultCode and errStr in resultMessage, then maps ERR_OK
     * to 支付成功 (0), ERR_USER_CANCEL to 支付取消 (2), ERR_COMM to 支付失败 (1), and any other code to 支付异常
     * (3).
     */
    public final Map buildBaseResult(BaseResp baseResp) {
        Map result = buildResult("WeChat");

        int errCode = baseResp.errCode;
        result.put("resultCode", Integer.toString(errCode));
        result.put("resultMessage", baseResp.errStr);

        switch(errCode){
            case ErrCode.ERR_OK:
                result.put("code", PayResultStatus.支付成功.getValue());
                result.put("msg", PayResultStatus.支付成功);
                break;
            case ErrCode.ERR_USER_CANCEL:
                result.put("code", PayResultStatus.支付取消.getValue());
                result.put("msg", PayResultStatus.支付取消);
                break;
            case ErrCode.ERR_COMM:
                result.put("code", PayResultStatus.支付失败.getValue());
                result.put("msg", PayResultStatus.支付失败);
                break;
            default:
                result.put("code", PayResultStatus.支付异常.getValue());
                result.put("msg", PayResultStatus.支付异常);
        }
        return result;
    }

    /**
     * Static bridge to the business-view builder, used in the same way as toBaseResultMap.
     */
    public static Map toOpenBusinessResultMap(WeChat that, WXOpenBusinessView.Resp baseResp){
        return that.buildOpenBusinessResult(baseResp);
    }

    /**
     * Uses the same code mapping as buildBaseResult; only ERR_OK adds openId, businessType and
     * extMsg from the response.
     */
    public final Map buildOpenBusinessResult(WXOpenBusinessView.Resp baseResp) {
        Map result = buildResult("WeChat");

        int errCode = baseResp.errCode;
        result.put("resultCode", Integer.toString(errCode));
        result.put("resultMessage", baseResp.errStr);

        switch(errCode){
            case ErrCode.ERR_OK:
                result.put("openId", baseResp.openId);
                result.put("businessType", baseResp.businessType);
                result.put("extMsg", baseResp.extMsg);

                result.put("code", PayResultStatus.支付成功.getValue());
                result.put("msg", PayResultStatus.支付成功);
                break;
            case ErrCode.ERR_USER_CANCEL:
                result.put("code", PayResultStatus.支付取消.getValue());
                result.put("msg", PayResultStatus.支付取消);
                break;
            case ErrCode.ERR_COMM:
                result.put("code", PayResultStatus.支付失败.getValue());
                result.put("msg", PayResultStatus.支付失败);
                break;
            default:
                result.put("code", PayResultStatus.支付异常.getValue());
                result.put("msg", PayResultStatus.支付异常);
        }

        return result;
    }


}
