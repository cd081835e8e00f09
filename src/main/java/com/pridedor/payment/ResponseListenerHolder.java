/*
 * A single static slot for the current WeChat pay listener; setting a listener replaces the
 * previous one, and getListener returns null until one is set.
 */
package com.pridedor.payment;

/** 保存当前微信支付的回应监听，WXPayEntryActivity 收到回应时交给它。 */
public class ResponseListenerHolder {

    public static ResponseCallback listener;

    public static void setListener(ResponseCallback responseCallback) {
        listener = responseCallback;
    }

    public static ResponseCallback getListener() {
        return listener;
    }
}
