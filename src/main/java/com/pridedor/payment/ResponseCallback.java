package com.pridedor.payment;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** 微信支付类请求的回应（type 为请求类型：5 支付，26 打开业务视图）。 */
public interface ResponseCallback {

    void onResp(int type, BaseResp baseResp);
}
