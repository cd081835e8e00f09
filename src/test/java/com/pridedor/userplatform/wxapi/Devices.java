package com.pridedor.userplatform.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.pridedor.webview.WebViewActivity;
import com.pridedor.zhuli.CustomWebView;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.net.*;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What is not here, for the tests: the page's bridge calls, the WeChat and Alipay apps (installed through
 * the package manager; WeChat answers through its SDK's channel) and the network (requests to the named
 * hosts go to a proxy on 127.0.0.1, so nothing leaves the machine).
 */
public final class Devices {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static CustomWebView openPage() {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("url", "index")).setup().get().webView;
    }

    /** Installs an app; WeChat with its pay entry (manifest meta-data) and its SDK provider. */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI");
        shadowOf(app().getPackageManager()).installPackage(info);
        if (pkg.equals("com.tencent.mm")) Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** WeChat's SDK provider: mini program and business view requests arrive as a query. */
    public static class Provider extends ContentProvider {
        public static String path;
        public static String[] args;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            path = uri.getPath();
            args = selectionArgs;
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static String call(CustomWebView webView, String method, String dataJson) {
        return webView.call(method, "{\"data\":" + dataJson + ",\"_dscbstub\":\"cb\"}");
    }

    /** The result the page's callback got (waits up to 30 s for background work). */
    public static JSONObject result(CustomWebView webView) throws Exception {
        for (int i = 0; i < 600; i++, Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("cb(")) {
                return new JSONObject((String) new JSONTokener(js.substring(3, js.indexOf(");"))).nextValue());
            }
        }
        throw new AssertionError("no result reached the page");
    }

    /** Starts the entry activity the app asked for (it sends the request on to WeChat). */
    public static void startEntry(Class<? extends Activity> entry) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(entry, intent).setup();
    }

    /** The next activity started in WeChat (requests that go through an activity). */
    public static Intent sentToWeChat() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        while (intent != null && !"com.tencent.mm".equals(intent.getComponent().getPackageName())) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }

    /** WeChat answers: its SDK's channel sends the response to <package>.wxapi.<entry> (an alias of the entry). */
    public static void answer(Class<? extends Activity> entry, BaseResp resp) throws Exception {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = app().getPackageName();
        args.targetClassName = app().getPackageName() + ".wxapi." + entry.getSimpleName();
        args.content = "weixin://sendresp";
        args.launchMode = 1;
        MMessageActV2.send(new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(entry.getName(), app().getPackageManager().getActivityInfo(intent.getComponent(), 0).targetActivity);
        Robolectric.buildActivity(entry, intent).setup();
    }

    static final Map<String, Integer> routes = new ConcurrentHashMap<>();
    static ProxySelector system;

    /** Requests to hosts ending in hostSuffix go to an HTTP proxy on 127.0.0.1 at this port. */
    public static synchronized void route(String hostSuffix, int port) {
        routes.put(hostSuffix, port);
        if (system != null) return;
        system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                for (Map.Entry<String, Integer> route : routes.entrySet()) {
                    if (String.valueOf(uri.getHost()).endsWith(route.getKey())) {
                        return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", route.getValue())));
                    }
                }
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** A port on 127.0.0.1 where nothing listens: a request routed there fails as without network. */
    public static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    static int alipayRequests;

    /** Alipay's servers are not here. The SDK refuses (5000) a request within 3 s of the last by SystemClock,
     *  which Robolectric restarts for each test: move it past the previous request. */
    public static void alipayOffline() throws IOException {
        route("alipay.com", closedPort());
        ShadowSystemClock.advanceBy(Duration.ofHours(++alipayRequests));
    }
}
