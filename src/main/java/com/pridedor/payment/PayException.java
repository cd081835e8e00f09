/*
 * Checked exception for a payment that cannot start; it carries a numeric code next to the
 * message.
 */
package com.pridedor.payment;

/** 支付无法发起时抛出：msg 与 code 原样返回页面。 */
public class PayException extends Exception {

    public final int errorCode;

    public PayException(String msg, int code) {
        super(msg);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
