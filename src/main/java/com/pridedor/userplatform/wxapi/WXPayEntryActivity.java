/*
 * Keeps the parent's onCreate and onNewIntent flow and its api, and changes only how requests are
 * built and where replies go. Every reply, whatever its type, goes to the listener held in
 * ResponseListenerHolder together with its type, and is dropped when no listener is set.
 */
package com.pridedor.userplatform.wxapi;

import android.content.Intent;

import com.blankj.utilcode.util.GsonUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.pridedor.payment.ResponseListenerHolder;
import com.pridedor.payment.ResponseCallback;

/**
 * 微信支付：App 以 actionType 启动时向微信发请求（5 支付 PayReq，26 打开业务视图）；
 * 微信回应时再次启动本页，回应交给 ResponseListenerHolder 中的监听。
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void sendRequest(Intent intent) {
        switch (intent.getIntExtra("actionType", 0)) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                // orderInfo must be JSON whose keys Gson can map onto PayReq's fields.
                PayReq payReq = GsonUtils.fromJson(intent.getStringExtra("orderInfo"), PayReq.class);
                api.sendReq(payReq);
                break;
            case ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW:
                WXOpenBusinessView.Req businessReq = new WXOpenBusinessView.Req();
                // 支付分：确认订单（query 为业务参数）
                businessReq.businessType = "wxpayScoreUse";
                businessReq.query = intent.getStringExtra("query");
                // For example, a miniProgramType extra of 2 gives {"miniProgramType": 2}, and a
                // missing extra gives 0.
                businessReq.extInfo = "{\"miniProgramType\": " + intent.getIntExtra("miniProgramType", 0) + "}";
                api.sendReq(businessReq);
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The listener is read when the reply arrives, so whichever listener was set last before
        // then receives it.
        ResponseCallback listener = ResponseListenerHolder.getListener();
        if (listener != null) {
            listener.onResp(baseResp.getType(), baseResp);
        }
    }
}
