/*
 * Holds a single static callback, replaced on each register. Responses routed while none is
 * registered are dropped.
 */
package auth;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

/** 保存当前微信登录的回调，WXEntryActivity 收到 SendAuth 回应时交给它。 */
public class ResponseRouter {

    public static AuthCallback callback;

    public static void register(AuthCallback authCallback) {
        callback = authCallback;
    }

    public static void route(SendAuth.Resp resp) {
        if (callback != null) {
            callback.onAuth(resp);
        }
    }
}
