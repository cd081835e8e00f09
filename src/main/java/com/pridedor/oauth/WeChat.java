/*
 * Runs a WeChat sign-in and then exchanges the returned code for an access token. sendAuth checks
 * that the WeChat app is installed, makes a state value with StateGenerator, registers an
 * AuthCallback with ResponseRouter and then starts WXEntryActivity with that state. The callback,
 * run when a SendAuth.Resp comes back, checks the state, fills a data map from the response, and
 * either reports a failure at once or, on ERR_OK, calls the WeChat token endpoint on a new thread
 * and merges the reply into that map. The callback is registered before the activity starts so
 * that it is in place when the response arrives.
 */
package com.pridedor.oauth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import bridge.ResultCallback;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.pridedor.userplatform.wxapi.WXEntryActivity;
import com.pridedor.zhuli.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import auth.AuthCallback;
import auth.Authorizer;
import auth.ResponseRouter;

import util.AppInstallChecker;
import util.HttpClient;
import util.StateGenerator;

public class WeChat implements Authorizer {

    public Activity activity;

    @Keep
    public WeChat(Activity activity) {
        this.activity = activity;
    }

    @Keep
    @Override
    public String sendAuth(ResultCallback callback, String info) {
        //检查微信客户端
        boolean isWeChatInstalled = AppInstallChecker.isInstalled(activity, "com.tencent.mm");
        // Without the app no callback is registered and no activity starts; the page gets the
        // failure straight away.
        if(!isWeChatInstalled){
            SendAuthResponse sendAuthResponse = new SendAuthResponse<String>("WeChat");
            sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
            sendAuthResponse.setMessage("未安装微信客户端");
            // This path and the state check below pass the response's toString(), while the later
            // paths pass Gson JSON.
            callback.onResult(sendAuthResponse.toString());
            return "";
        }

        // The same state goes out with the request and is compared in the callback, which ties a
        // response to this request.
        final String state = StateGenerator.generate();

        //注册登录回调
        ResponseRouter.register(new AuthCallback(){
            @Override
            public void onAuth(SendAuth.Resp resp) {
                final SendAuthResponse sendAuthResponse = new SendAuthResponse<String>("WeChat");
                // The state is compared only when the error is neither ERR_COMM nor
                // ERR_USER_CANCEL, so those two reach the switch even with a different state; for
                // example, ERR_OK with a different state stops here with 回调标志不合法.
                if(resp.errCode != ErrCode.ERR_COMM && resp.errCode != ErrCode.ERR_USER_CANCEL && !TextUtils.equals(resp.state, state)) {
                    sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                    sendAuthResponse.setMessage("回调标志不合法");
                    callback.onResult(sendAuthResponse.toString());
                    return;
                }

                // Holds the raw response fields; on success the token reply's fields are added to
                // this same map before it is sent.
                final Map data = new HashMap();
                data.put("errCode",resp.errCode);
                data.put("code",resp.code);
                data.put("lang",resp.lang);
                data.put("country",resp.country);
                data.put("url",resp.url);
                data.put("errStr",resp.errStr);
                sendAuthResponse.setData(data);

                switch (resp.errCode){
                    case ErrCode.ERR_OK:
                        //获取access_token
                        final Map tokenParams = new HashMap();
                        // The app id and its credential come from string resources and go to the
                        // token request together with the code and grant_type authorization_code.
                        tokenParams.put("appid", activity.getString(R.string.wx_app_id));
                        tokenParams.put("secret", activity.getString(R.string.wx_app_secret));
                        tokenParams.put("code", resp.code);
                        tokenParams.put("grant_type", "authorization_code");

                        // HttpClient.get blocks, so it runs on its own thread, and the callback is
                        // then invoked from that thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String responseStr = HttpClient.get("https://api.weixin.qq.com/sns/oauth2/access_token", tokenParams).body();
                                    Map responseMap = GsonUtils.fromJson(responseStr, GsonUtils.getMapType(String.class,Object.class));
                                    // Any reply that contains an errcode key counts as failure,
                                    // and its fields are not merged into the data.
                                    if(responseMap.containsKey("errcode")){
                                        sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                                        sendAuthResponse.setMessage("access_token获取失败");
                                        callback.onResult(new Gson().toJson(sendAuthResponse));
                                        return;
                                    }

                                    // The token reply's keys are added next to the response
                                    // fields, and a key that is already present gets the reply's
                                    // value.
                                    data.putAll(responseMap);
                                    sendAuthResponse.setData(data);

                                    sendAuthResponse.setCode(SendAuthResultStatus.success.getValue());
                                    sendAuthResponse.setMessage("用户同意授权");
                                    callback.onResult(new Gson().toJson(sendAuthResponse));
                                }catch (IOException e) {
                                    e.printStackTrace();
                                    // Only an IOException from the request is reported as 网络请求失败.
                                    sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                                    sendAuthResponse.setMessage("网络请求失败");
                                    callback.onResult(new Gson().toJson(sendAuthResponse));
                                }
                            }
                        }).start();
                        break;
                    case ErrCode.ERR_USER_CANCEL:
                        // Cancel, deny and any other error code each report the fail code, with a
                        // distinct message.
                        sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                        sendAuthResponse.setMessage("用户取消授权");
                        callback.onResult(new Gson().toJson(sendAuthResponse));
                        break;
                    case ErrCode.ERR_AUTH_DENIED:
                        sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                        sendAuthResponse.setMessage("用户拒绝授权");
                        callback.onResult(new Gson().toJson(sendAuthResponse));
                        break;
                    default:
                        sendAuthResponse.setCode(SendAuthResultStatus.fail.getValue());
                        sendAuthResponse.setMessage("授权异常");
                        callback.onResult(new Gson().toJson(sendAuthResponse));
                }
            }
        });

        // WXEntryActivity gets the command type and the state as extras.
        Intent intent = new Intent(activity, WXEntryActivity.class);
        intent.putExtra("actionType", ConstantsAPI.COMMAND_SENDAUTH);
        intent.putExtra("state", state);
        activity.startActivity(intent);

        // The state is returned to the caller, while the result itself still arrives through the
        // callback.
        return state;
    }



}
