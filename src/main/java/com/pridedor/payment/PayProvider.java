/*
 * Contract for one payment method: pay either starts the payment and answers through the callback
 * later, or throws PayException at once; buildResult gives a fresh raw map already holding the
 * provider name.
 */
package com.pridedor.payment;

import bridge.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/** 一种支付方式（微信、支付宝）：发起支付，结果通过 callback 返回页面。 */
public interface PayProvider {

    void pay(String data, ResultCallback callback) throws PayException;

    /** 结果的公共部分：支付方式名称，调用方再放入 code/msg 等。 */
    default Map buildResult(String provider) {
        Map result = new HashMap();
        result.put("provider", provider);
        return result;
    }
}
