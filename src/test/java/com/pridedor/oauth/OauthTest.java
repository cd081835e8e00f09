package com.pridedor.oauth;

import static com.pridedor.userplatform.wxapi.WeChatApp.*;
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
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class OauthTest {

    final ProxySelector savedProxy = ProxySelector.getDefault();
    final SSLSocketFactory savedSsl = HttpsURLConnection.getDefaultSSLSocketFactory();
    HttpsServer server;
    String tokenQuery;

    @After
    public void restoreNetwork() {
        ProxySelector.setDefault(savedProxy);
        HttpsURLConnection.setDefaultSSLSocketFactory(savedSsl);
        if (server != null) server.stop(0);
    }

    /** The JVM's traffic goes to a proxy on 127.0.0.1 at this port (nothing leaves the machine). */
    static void routeTrafficTo(int port) {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, java.io.IOException e) {
            }
        });
    }

    /** A local HTTPS server with a certificate for api.weixin.qq.com, reached through a CONNECT tunnel. */
    void serveTokenExchange() throws Exception {
        File store = File.createTempFile("wxapi", ".p12");
        store.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC",
                "-alias", "wx", "-dname", "CN=api.weixin.qq.com", "-ext", "SAN=dns:api.weixin.qq.com",
                "-keystore", store.getPath(), "-storepass", "secret", "-validity", "1").start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("wx", keys.getCertificate("wx"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, "secret".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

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
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        ServerSocket tunnel = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try (Socket client = tunnel.accept();
                 Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                InputStream in = client.getInputStream();
                for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) != -1; ) last = (last << 8) | b;
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                Thread up = new Thread(() -> {
                    try {
                        in.transferTo(target.getOutputStream());
                    } catch (Exception ignored) {
                    }
                });
                up.setDaemon(true);
                up.start();
                target.getInputStream().transferTo(client.getOutputStream());
            } catch (Exception ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        routeTrafficTo(tunnel.getLocalPort());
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
        String state = requestWeChatAuth(page);

        JSONObject result = weChatAnswers(page, ErrCode.ERR_OK, "C1", state);
        assertEquals(0, result.getInt("code"));
        assertEquals("用户同意授权", result.getString("message"));
        assertEquals("T1", result.getJSONObject("data").getString("access_token"));
        assertEquals("C1", result.getJSONObject("data").getString("code"));
        assertTrue(tokenQuery, tokenQuery.contains("appid=WX_APP_ID"));
        assertTrue(tokenQuery, tokenQuery.contains("secret=WX_APP_SECRET"));
        assertTrue(tokenQuery, tokenQuery.contains("code=C1"));
        assertTrue(tokenQuery, tokenQuery.contains("grant_type=authorization_code"));
    }

    @Test
    public void weChatTokenExchangeWithoutNetworkAnswersFailure() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        routeTrafficTo(closed.getLocalPort());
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
    public void sendAuthErrorsAnswerCode1() throws Exception {
        CustomWebView page = openPage();
        call(page, "__native_oauth__.sendAuth", "{\"provider\":\"qq\"}");
        JSONObject result = result(page);
        assertEquals(1, result.getInt("code"));
        assertEquals("不支持的登录方式", result.getString("message"));

        call(page, "__native_oauth__.sendAuth", "{\"provider\":\"alipay\"}");
        result = result(page);
        assertEquals(1, result.getInt("code"));
        assertEquals("缺少必要参数", result.getString("message"));

        call(page, "__native_oauth__.sendAuth", "{\"provider\":\"wechat\"}");
        result = result(page);
        assertEquals("WeChat", result.getString("provider"));
        assertEquals(1, result.getInt("code"));
        assertEquals("未安装微信客户端", result.getString("message"));
    }
}
