/*
 * Receives the SendAuth response that ends one login request.
 */
package auth;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/** 微信登录的回应。 */
public interface AuthCallback {

    void onAuth(SendAuth.Resp resp);
}
