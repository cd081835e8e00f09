package com.pridedor.oauth;

import static com.pridedor.userplatform.wxapi.Devices.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.pridedor.userplatform.wxapi.WXEntryActivity;
import com.pridedor.zhuli.CustomWebView;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.*;

@RunWith(RobolectricTestRunner.class)
public class OauthTest {

    final SSLSocketFactory savedSsl = HttpsURLConnection.getDefaultSSLSocketFactory();
    HttpsServer server;
    volatile String tokenQuery;

    @After
    public void restoreSsl() {
        HttpsURLConnection.setDefaultSSLSocketFactory(savedSsl);
        if (server != null) server.stop(0);
    }

    /** api.weixin.qq.com here: an HTTPS server on 127.0.0.1 (certificate made by keytool) behind a CONNECT tunnel. */
    void serveTokenExchange() throws Exception {
        File file = File.createTempFile("wxapi", ".p12");
        file.delete();
        file.deleteOnExit();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC", "-alias", "wx",
                "-dname", "CN=api.weixin.qq.com", "-ext", "SAN=dns:api.weixin.qq.com", "-keystore", file.getPath(),
                "-storepass", "secret", "-validity", "1").start().waitFor();
        KeyStore keys = KeyStore.getInstance(file, "secret".toCharArray());
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("wx", keys.getCertificate("wx"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sns/oauth2/access_token", exchange -> {
            tokenQuery = exchange.getRequestURI().getQuery();
            byte[] body = "{\"access_token\":\"T1\",\"openid\":\"O1\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        ServerSocket tunnel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = tunnel.accept(); Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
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
        assertEquals("T1", result.getJSONObject("data").getString("access_token"));
        assertEquals("C1", result.getJSONObject("data").getString("code"));
        for (String param : new String[]{"appid=WX_APP_ID", "secret=WX_APP_SECRET", "code=C1", "grant_type=authorization_code"}) {
            assertTrue(tokenQuery, tokenQuery.contains(param));
        }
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
