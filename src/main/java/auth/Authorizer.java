/*
 * Starts a login with the given info and reports the outcome later through the callback.
 */
package auth;

import bridge.ResultCallback;

import com.pridedor.oauth.OauthException;

/** 一种登录方式（微信、支付宝）：发起授权，结果通过 callback 返回页面。 */
public interface Authorizer {

    String sendAuth(ResultCallback callback, String info) throws OauthException;
}
