/*
 * Checked exception for a login that cannot start; it carries a numeric code next to the message.
 */
package com.pridedor.oauth;

/** 登录无法发起时抛出：msg 与 code 原样返回页面。 */
public class OauthException extends Exception {

    public final int errorCode;

    public OauthException(String msg, int code) {
        super(msg);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
