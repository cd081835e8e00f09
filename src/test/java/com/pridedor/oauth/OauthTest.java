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

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.*;

@RunWith(RobolectricTestRunner.class)
public class OauthTest {

    final SSLSocketFactory savedSsl = HttpsURLConnection.getDefaultSSLSocketFactory();
    Process server;

    @After
    public void restoreSsl() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedSsl);
        if (server != null) server.destroy();
    }

    /** api.weixin.qq.com here: the content server stand-in over HTTPS (certificate made by keytool) behind a CONNECT tunnel. */
    void serveTokenExchange() throws Exception {
        File file = File.createTempFile("wxapi", ".p12");
        file.delete();
        file.deleteOnExit();
        String java = System.getProperty("java.home") + "/bin/";
        new ProcessBuilder(java + "keytool", "-genkeypair", "-keyalg", "EC", "-alias", "wx",
                "-dname", "CN=api.weixin.qq.com", "-ext", "SAN=dns:api.weixin.qq.com", "-keystore", file.getPath(),
                "-storepass", "secret", "-validity", "1").start().waitFor();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("wx", KeyStore.getInstance(file, "secret".toCharArray()).getCertificate("wx"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        server = new ProcessBuilder(java + "java", "-Dkeystore=" + file.getPath(), "-Dstorepass=secret",
                "stubs/server/ContentServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        int serverPort = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));

        ServerSocket tunnel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = tunnel.accept(); Socket target = new Socket(InetAddress.getLoopbackAddress(), serverPort)) {
                InputStream in = client.getInputStream();
                for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) != -1; ) last = (last << 8) | b;
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                new Thread(() -> {
                    try {
                        in.transferTo(target.getOutputStream());
                    } catch (Exception ignored) {
                    }
                }).start();
                target.getInputStream().transferTo(client.getOutputStream());
            } catch (Exception ignored) {
            }
        }).start();
        route("api.weixin.qq.com", tunnel.getLocalPort());
    }

    /** The page asks for WeChat sign-in; returns the state the request to WeChat carries. */
    static String requestWeChatAuth(CustomWebView page) {
        call(page, "__native_oauth__.sendAuth", "{\"provider\":\"wechat\"}");
        startEntry(WXEntryActivity.class);
        Intent toWeChat = sentToWeChat();
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
        return toWeChat.getStringExtra("_wxapi_sendauth_req_state");
    }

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
        serveTokenExchange();
        install("com.tencent.mm");
        CustomWebView page = openPage();
        JSONObject result = weChatAnswers(page, ErrCode.ERR_OK, "C1", requestWeChatAuth(page));
        assertEquals(0, result.getInt("code"));
        assertEquals("用户同意授权", result.getString("message"));
        JSONObject data = result.getJSONObject("data");
        assertEquals("C1", data.getString("code"));
        assertEquals(32, data.getString("access_token").length());
        assertTrue(data.getString("openid").startsWith("o"));
    }

    @Test
    public void weChatTokenExchangeWithoutNetworkAnswersFailure() throws Exception {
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
        requestWeChatAuth(page);
        JSONObject result = weChatAnswers(page, ErrCode.ERR_OK, "C1", "forged");
        assertEquals(1, result.getInt("code"));
        assertEquals("回调标志不合法", result.getString("message"));
    }

    @Test
    public void alipaySignInParsesAuthTaskResult() throws Exception {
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
