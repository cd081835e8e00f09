/*
 * Payment outcome codes sent to the page: 支付成功 0, 支付失败 1, 支付取消 2, 支付异常 3.
 */
package com.pridedor.payment;

public enum PayResultStatus {
    支付成功(0),
    支付失败(1),
    支付取消(2),
    支付异常(3)
    ;

    private int value;

    PayResultStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
