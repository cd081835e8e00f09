/*
 * Tests the __native_oauth__.sendAuth bridge for WeChat and Alipay sign-in from a page opened by
 * the Devices helpers. For WeChat, requestWeChatAuth makes the bridge call, starts WXEntryActivity
 * and captures the intent sent to WeChat. weChatAnswers then feeds a SendAuth.Resp back through
 * the same entry activity and reads the page's result. The request state has to be echoed back
 * unchanged for the response to be accepted. One test points the token host at a closed port to
 * cover a failed code exchange.
 */
package com.pridedor.oauth;

import static com.pridedor.userplatform.wxapi.Devices.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.pridedor.userplatform.wxapi.WXEntryActivity;
import com.pridedor.zhuli.CustomWebView;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import cj.mobile.ContentServerProcess;

@RunWith(RobolectricTestRunner.class)
public class OauthTest {

    /**
     * The default factory is captured when the test instance is built, so any change a test makes
     * to this process-wide default is undone after it.
     */
    final SSLSocketFactory savedSsl = HttpsURLConnection.getDefaultSSLSocketFactory();

    @After
    public void restoreSsl() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedSsl);
    }

    /** The page asks for WeChat sign-in; returns the state the request to WeChat carries. */
    static String requestWeChatAuth(CustomWebView page) {
        call(page, "__native_oauth__.sendAuth", "{\"provider\":\"wechat\"}");
        // The bridge call alone does not reach WeChat; the entry activity must be started before
        // the outgoing intent can be inspected.
        startEntry(WXEntryActivity.class);
        Intent toWeChat = sentToWeChat();
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
        // The returned state is what a genuine WeChat response must carry back.
        return toWeChat.getStringExtra("_wxapi_sendauth_req_state");
    }

    /**
     * Builds the response WeChat would send, with the given error code, auth code and state, and
     * delivers it through WXEntryActivity. Returns the JSON result the page then receives.
     */
    static JSONObject weChatAnswers(CustomWebView page, int errCode, String code, String state) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        answer(WXEntryActivity.class, resp);
        return result(page);
    }

    @Test
    public void weChatSignInExchangesCodeForToken() throws Exception {
        ContentServerProcess.start(); // api.weixin.qq.com here
        install("com.tencent.mm");
        CustomWebView page = openPage();
        // The state from the request is passed straight through, so the state check passes and the
        // code C1 is exchanged for a token.
        JSONObject result = weChatAnswers(page, ErrCode.ERR_OK, "C1", requestWeChatAuth(page));
        assertEquals(0, result.getInt("code"));
        assertEquals("用户同意授权", result.getString("message"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("C1", data.getString("code"));
        // A 32-character access token and an openid starting with "o" are what the local server
        // answers for code C1.
        assertEquals(32, data.getString("access_token").length());
        assertTrue(data.getString("openid").startsWith("o"));
    }

    @Test
    public void weChatTokenExchangeWithoutNetworkAnswersFailure() throws Exception {
        // With the token host routed to a closed port, the exchange fails and the page gets code 1
        // with the network-failure message.
        route("api.weixin.qq.com", closedPort());
        install("com.tencent.mm");
        CustomWebView page = openPage();
        JSONObject result = weChatAnswers(page, ErrCode.ERR_OK, "C1", requestWeChatAuth(page));
        assertEquals(1, result.getInt("code"));
        assertEquals("网络请求失败", result.getString("message"));
    }

    @Test
    public void weChatCancelDeniedAndForeignStateAnswerTheirMessages() throws Exception {
        install("com.tencent.mm");
        CustomWebView page = openPage();
        assertEquals("用户取消授权", weChatAnswers(page, ErrCode.ERR_USER_CANCEL, null, requestWeChatAuth(page)).getString("message"));
        assertEquals("用户拒绝授权", weChatAnswers(page, ErrCode.ERR_AUTH_DENIED, null, requestWeChatAuth(page)).getString("message"));
        // A fresh request is made so that a state is pending, then answered with the state
        // "forged", which does not match it and is rejected with code 1.
        requestWeChatAuth(page);
        JSONObject result = weChatAnswers(page, ErrCode.ERR_OK, "C1", "forged");
        assertEquals(1, result.getInt("code"));
        assertEquals("回调标志不合法", result.getString("message"));
    }

    @Test
    public void alipaySignInParsesAuthTaskResult() throws Exception {
        // Under alipayOffline the auth task reports resultStatus 4000, which the bridge maps to
        // code 1 with the authorization-failed message and passes through in data.
        alipayOffline();
        CustomWebView page = openPage();
        call(page, "__native_oauth__.sendAuth", "{\"provider\":\"alipay\",\"info\":\"apiname=com.alipay.account.auth&app_id=1&sign=s\"}");
        JSONObject result = result(page);
        assertEquals("Alipay", result.getString("provider"));
        assertEquals(1, result.getInt("code"));
        assertEquals("授权失败", result.getString("message"));
        assertEquals("4000", result.getJSONObject("data").getString("resultStatus"));
    }

    @Test
    public void sendAuthErrorsAnswerCode1() throws Exception {
        CustomWebView page = openPage();
        // An unknown provider, Alipay without its info string, and WeChat while the client is not
        // installed each answer code 1 with their own message.
        call(page, "__native_oauth__.sendAuth", "{\"provider\":\"qq\"}");
        JSONObject result = result(page);
        assertEquals(1, result.getInt("code"));
        assertEquals("不支持的登录方式", result.getString("message"));

        call(page, "__native_oauth__.sendAuth", "{\"provider\":\"alipay\"}");
        assertEquals("缺少必要参数", result(page).getString("message"));

        call(page, "__native_oauth__.sendAuth", "{\"provider\":\"wechat\"}");
        result = result(page);
        assertEquals("WeChat", result.getString("provider"));
        assertEquals(1, result.getInt("code"));
        assertEquals("未安装微信客户端", result.getString("message"));
    }
}
