/*
 * Maps an exact, case-sensitive provider name to a new Authorizer bound to the given activity.
 */
package auth;

import android.app.Activity;

import com.pridedor.oauth.Alipay;
import com.pridedor.oauth.WeChat;

/** 按登录方式名称（WeChat、Alipay）创建 Authorizer；不支持的返回 null。 */
public class AuthorizerFactory {

    public static Authorizer create(String provider, Activity activity) {
        if ("WeChat".equals(provider)) {
            return new WeChat(activity);
        }
        if ("Alipay".equals(provider)) {
            return new Alipay(activity);
        }
        // Any other name, including null, ends here, so callers must check for null.
        return null;
    }
}
