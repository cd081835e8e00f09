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

/** Test side of the devices that are not here: the page, the WeChat/Alipay apps. */
public final class WeChatApp {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static CustomWebView openPage() {
        Intent intent = new Intent(app(), WebViewActivity.class).putExtra("url", "index");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().webView;
    }

    /** Installs an app (WeChat, Alipay) on the device; WeChat with its pay entry and its SDK provider. */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI");
        shadowOf(app().getPackageManager()).installPackage(info);
        if (pkg.equals("com.tencent.mm")) {
            Robolectric.setupContentProvider(Provider.class, "com.tencent.mm.sdk.comm.provider");
        }
    }

    /** WeChat's SDK provider: mini program and business view requests arrive here as a query. */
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

    /** Calls the page's bridge entry with a callback and returns its immediate answer. */
    public static String call(CustomWebView webView, String method, String dataJson) {
        return webView.call(method, "{\"data\":" + dataJson + ",\"_dscbstub\":\"cb\"}");
    }

    /** The result the page's callback got (waits for background work up to 10 s). */
    public static JSONObject result(CustomWebView webView) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.startsWith("cb(")) {
                Object quoted = new JSONTokener(js.substring(3, js.indexOf(");"))).nextValue();
                return new JSONObject((String) quoted);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no result reached the page");
    }

    /** Starts the entry activity the app asked for (it sends the request on to WeChat). */
    public static void startEntry(Class<? extends Activity> entry) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(entry, intent).setup();
    }

    /** The next activity started in WeChat (the requests that go through an activity). */
    public static Intent sentToWeChat() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !"com.tencent.mm".equals(intent.getComponent().getPackageName())));
        return intent;
    }

    /** WeChat answers: the response intent it sends back to the entry activity. */
    public static void answer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        args.launchMode = 1;
        Context weChat = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.send(weChat, args);
        Robolectric.buildActivity(entry, shadowOf(app()).getNextStartedActivity()).setup();
    }
}
