package com.pridedor.zhuli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import com.blankj.utilcode.util.StringUtils;
import com.pridedor.ad.AdUtils;
import com.pridedor.bluetooth.BluetoothUtils;
import com.pridedor.core.dsbridge.DWebView;
import com.pridedor.dialog.DialogUtils;
import com.pridedor.face.FaceUtils;
import com.pridedor.http.HttpUtils;
import com.pridedor.location.LocationUtils;
import com.pridedor.oauth.OauthUtils;
import com.pridedor.payment.PaymentUtils;
import com.pridedor.scan.ScanUtils;
import com.pridedor.storage.UserCacheUtils;
import com.pridedor.system.SystemUtils;
import com.pridedor.upgrade.UpgradeUtils;
import com.pridedor.webview.NavigationUtils;
import com.pridedor.wechat.WeChatUtils;

import privacy.PermissionPrefs;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import base.BaseWebActivity;
import base.BaseWebChromeClient;
import base.BaseWebViewClient;
import program.PackageFileUtils;

public class CustomWebView extends DWebView {

    public MutableContextWrapper contextWrapper;

    public BaseWebViewClient webViewClient;

    public BaseWebChromeClient webChromeClient;

    public Context context;

    public CustomWebView(Context context) {
        super(context);
        // A MutableContextWrapper is kept so setContext can swap it later; the unwrapped base
        // context is what init tests for Activity and BaseWebActivity.
        if (context instanceof MutableContextWrapper) {
            contextWrapper = (MutableContextWrapper) context;
            this.context = contextWrapper.getBaseContext();
        } else {
            this.context = context;
        }
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On this path the context is stored as given and contextWrapper stays null, so setContext
        // never changes it.
        this.context = context;
        init();
    }

    public final void init() {
        //使用硬件加速
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Settings come first; the native objects are registered last, after both clients are
        // installed.
        configureSettings();
        webViewClient = new BaseWebViewClient(context);
        webViewClient.setWebView(this);
        setWebViewClient(webViewClient);
        // Without a BaseWebActivity no chrome client exists, and handleActivityResult then does
        // nothing.
        if (context instanceof BaseWebActivity) {
            webChromeClient = new BaseWebChromeClient((BaseWebActivity) context);
            setWebChromeClient(webChromeClient);
        }
        //去除滚动条
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        //关闭 WebView 远程调试
        DWebView.setWebContentsDebuggingEnabled(false);

        registerNativeObjects();
    }

    public String getHash() {
        return getUrlPart("hash");
    }

    public String getUrlPart(String type) {
        String url = getUrl();
        String part = "";
        try {
            if (type == null || type.isEmpty()) {
                type = "hash";
            }
            URI uri = new URI(url);
            if ("hash".equals(type)) {
                part = uri.getFragment();
                if (part == null || part.isEmpty()) {
                    return "";
                }
                int index = part.indexOf("?");
                if (index > -1) {
                    return part.substring(0, index);
                } else {
                    return part;
                }
            } else if ("history".equals(type)) {
                return uri.getPath();
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return part;
    }

    public String getLocalUrl(String hash) {
        File file = PackageFileUtils.getEntryFile(
                this.context,
                StringUtils.getString(R.string.main_program_name),
                StringUtils.getString(R.string.main_program_entry)
        );
        String url = "file://" + file.getAbsolutePath();
        if (!hash.isEmpty()) url += "#" + hash;
        return url;
    }

    public final void registerNativeObjects() {
        // Helpers are bound only to an Activity context; with any other context JavaScript gets no
        // native objects. The upgrade and location helpers are obtained without the activity or
        // this view.
        if (this.context instanceof Activity) {
            Activity activity = (Activity)this.context;
            addJavascriptObject(PaymentUtils.getInstance(activity, this), "__native_payment__");
            addJavascriptObject(SystemUtils.getInstance(activity, this), "__native_system__");
            addJavascriptObject(WeChatUtils.getInstance(activity, this), "__native_wechat__");
            addJavascriptObject(OauthUtils.attach(activity, this), "__native_oauth__");
            addJavascriptObject(ScanUtils.getInstance(activity, this), "__native_scan__");
            addJavascriptObject(FaceUtils.getInstance(activity, this), "__native_face__");
            addJavascriptObject(UserCacheUtils.getInstance(activity, this), "__native_user_cache__");
            addJavascriptObject(BluetoothUtils.getInstance(activity, this), "__native_bluetooth__");
            addJavascriptObject(PermissionPrefs.getInstance(activity, this), "__native_privacy__");
            addJavascriptObject(AdUtils.getInstance(activity, this), "__native_ad__");
            addJavascriptObject(DialogUtils.getInstance(activity, this), "__native_dialog__");
            addJavascriptObject(UpgradeUtils.getInstance(), "__native_upgrade__");
            addJavascriptObject(LocationUtils.getInstance(), "__native_location__");
            addJavascriptObject(NavigationUtils.getInstance(activity, this), "__native_navigation__");
            addJavascriptObject(HttpUtils.getInstance(activity, this), "__native_http__");
        }
    }

    /* 配置 WebView 设置 */
    public final void configureSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setAllowContentAccess(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT); //缓存
        webSetting.setBuiltInZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setGeolocationEnabled(true);
        //禁止 file URL 中的 JS 访问任意来源
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        //禁止 file URL 中的 JS 访问其他 file URL
        webSetting.setAllowFileAccessFromFileURLs(false);
        // Appends "app" to the stock user agent string with no separator.
        webSetting.setUserAgentString(webSetting.getUserAgentString() + "app");
        //不允许在安全源（https）中加载不安全来源（http）的内容
        webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // A fixed 100% text zoom keeps page text from following the system font scale.
        webSetting.setTextZoom(100);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (webChromeClient != null) {
            webChromeClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Static and raw-typed, so it is shared by every CustomWebView; it holds the URL hashes whose
     * back action is disabled.
     */
    public static final List disableReturnKeys = new ArrayList();
    public void updateDisableReturn(boolean disableReturn, String urlHash) {
        try {
            // Adding checks contains first, so a hash is never stored twice; clearing removes that
            // single entry, and removing an absent hash changes nothing.
            if (disableReturn && !disableReturnKeys.contains(urlHash)) {
                disableReturnKeys.add(urlHash);
            }
            if (!disableReturn) {
                disableReturnKeys.remove(urlHash);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDisableReturn(boolean disableReturn) {
        // Keys on the current page's hash route, so each route keeps its own setting.
        updateDisableReturn(disableReturn, getHash());
    }

    public void setContext(Context ctx) {
        // Only views built with a MutableContextWrapper accept a new context; the clients and
        // native objects made in init keep the earlier one.
        if (contextWrapper != null) {
            context = ctx;
        }
    }

}
