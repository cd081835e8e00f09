/*
 * Hosts one web page per activity. It reads the page address and an optional launch type from the
 * starting intent, builds a CustomWebView through WebViewFactory, loads the address and registers
 * itself with MainApplication under a key derived from that address. A launch of type
 * "appOnLaunch" shows a full-screen splash image over the page, removed after three seconds or
 * earlier through removeSplash. finish and onDestroy remove the page from the registry, and back
 * presses, activity results and permission results are routed to the page or to helper classes.
 */
package com.pridedor.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialogx.dialogs.PopTip;
import com.pridedor.ad.AdUtils;
import com.pridedor.bluetooth.BluetoothHelper;
import com.pridedor.system.SystemUtils;
import com.pridedor.zhuli.CustomWebView;
import com.pridedor.zhuli.MainApplication;
import com.pridedor.zhuli.R;

import base.BaseWebActivity;
import base.BaseWebChromeClient;

import permission.PermissionHandler;

import utils.ActivityResultHandler;
import utils.StatusBarSetup;

import web.WebViewFactory;

public class WebViewActivity extends BaseWebActivity {

    /**
     * Set in onCreate to the most recently created page and read by the JavaScript bridge classes
     * to reach the UI thread and the splash.
     */
    public static WebViewActivity instance = null;

    /**
     * Created with the looper of the constructing thread; activities are instantiated on the main
     * thread, so posted work runs there.
     */
    public Handler handler = new Handler();

    public CustomWebView webView;

    public FrameLayout container;

    public ImageView splashView;

    /**
     * Starts true even when no splash is shown; removeSplash clears it only when it actually
     * removes a splash.
     */
    public boolean splashVisible = true;

    public String url;

    public String type;

    /**
     * Stays empty until the end of onCreate, so a page that finishes for lack of a url unregisters
     * under the empty key.
     */
    public String cacheKey;

    /**
     * Defaults to empty strings so the type comparison in onCreate works when the "type" extra is
     * absent, and the unregister calls get a non-null key.
     */
    public WebViewActivity() {
        this.type = "";
        this.cacheKey = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_webview);

        reportFullyDrawn();

        // 设置状态栏样式
        ImmersionBar.with(this).transparentStatusBar()
            .navigationBarColor(android.R.color.white)
            .statusBarDarkFont(true).init();

        StatusBarSetup.apply(this);
        
        // 获取传递过来的 URL
        Intent intent = getIntent();
        // Both extras are optional, but the url is required: without it the page closes before any
        // web view is created.
        if (intent.hasExtra("url")) {
            this.url = intent.getStringExtra("url");
        }
        if (intent.hasExtra("type")) {
            this.type = intent.getStringExtra("type");
        }
        
        // 验证 URL 是否有效
        if (this.url == null || this.url.isEmpty()) {
            // 处理 URL 为空或无效的情况
            finish();
            // Returning here leaves webView null, which onDestroy checks before destroying it.
            return;
        }

        // 初始化 WebView
        webView = WebViewFactory.create(this);
        // The page starts loading before the web view is attached to the container.
        loadUrl();

        // 获取 WebView 容器
        container = findViewById(R.id.webview_container);
        // 将 WebView 添加到容器中
        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        // The web view is added first so that a splash added later is drawn above it, because a
        // FrameLayout draws later children on top.
        container.addView(webView, webViewLayoutParams);

        // 启动时显示启动图
        if (this.type.equals("appOnLaunch")) {
            // The delayed call hides the splash after 3000 ms unless removeSplash has already run.
            showSplash();
            // 设置定时器
            handler.postDelayed(() -> hideSplashIfVisible(), 3000);
        } else {
            // 进入动画：从右进
            overridePendingTransition(
                R.anim.slide_in_right,
                R.anim.slide_out_left
            );
        }

        // 注册当前页面
        this.cacheKey = "WebViewActivity#" + this.url;
        // For example, url "pages/home" gives the key "WebViewActivity#pages/home", the same key
        // that finish and onDestroy pass when unregistering.
        MainApplication.registerActivity(this, this.cacheKey);
    }

    /**
     * Covers the whole container with the splash drawable. It depends on container, so it must run
     * after container is set in onCreate.
     */
    public final void showSplash() {
        // 创建启动图
        splashView = new ImageView(this);
        // 设置图片资源
        splashView.setBackgroundResource(R.drawable.splash_launcher);
        // 设置缩放方式
        splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // 将视图置于最前面，防止被其他的遮挡
        splashView.bringToFront();
        splashView.setClickable(false);
        splashView.setFocusable(false);
        // 将启动图添加到容器
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        );
        splashView.setLayoutParams(layoutParams);
        this.container.addView(splashView);
    }

    /**
     * Called by the timer. removeSplash itself ignores a splash that is already gone.
     */
    public final void hideSplashIfVisible() {
        if (splashVisible) {
            removeSplash();
        }
    }

    /**
     * Also reached from the JavaScript closeSplash call. Setting splashView to null makes any
     * later call do nothing.
     */
    public void removeSplash() {
        if (splashView != null) {
            container.removeView(splashView);
            splashView = null;
            splashVisible = false; // 更新状态
        }
    }

    /**
     * getLocalUrl maps the page address before loading, and an empty url loads nothing.
     */
    public void loadUrl() {
        if (!this.url.isEmpty()) {
            this.webView.loadUrl(this.webView.getLocalUrl(this.url));
        }
    }

    /**
     * Unregisters before finishing so the registry stops listing the page at once; the slide-right
     * animation then plays on exit.
     */
    @Override
    public void finish() {
        MainApplication.unregisterActivity(this, this.cacheKey);
        super.finish();
        // 退出动画：向右滑出
        overridePendingTransition(
            R.anim.slide_int_left,
            R.anim.slide_out_right
        );
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Unregisters again to cover destruction that does not go through finish. webView is null when
     * onCreate returned early, hence the check. The AdUtils flag is reset whenever a page is
     * destroyed.
     */
    public void onDestroy() {
        MainApplication.unregisterActivity(this, this.cacheKey);
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        AdUtils.setProcessingAd(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // 操作系统的对应activity结果事件触发后
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code. The file-chooser code and 120 go to the web view,
        // and 2011 and 2012 go to ActivityResultHandler. Only a successful Bluetooth-enable result
        // reaches BluetoothHelper, and other codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BaseWebChromeClient.FILE_CHOOSER_REQUEST_CODE || requestCode == 120) {
            if(webView != null){
                webView.handleActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 2011) {
            ActivityResultHandler.onRequest2011Result(requestCode, resultCode, data);
        } else if (requestCode == 2012) {
            ActivityResultHandler.onRequest2012Result(requestCode, resultCode, data);
        } else {
            // 处理蓝牙相关的请求码和结果码
            switch (requestCode) {
                case BluetoothHelper.REQUEST_ENABLE_BT:
                    if (resultCode == Activity.RESULT_OK) {
                        // 蓝牙已开启
                        BluetoothHelper.getInstance().onBluetoothEnabled();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * With exactly one registered page, the back key goes to onLastPageBack. Otherwise SystemUtils
     * decides: the page finishes only if it reports canGoBack, and a non-empty message is shown as
     * a tip. The key is consumed in both cases, so the default back handling never runs.
     */
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int totalActivitiesCount = MainApplication.getWebViewActivities().size();
            Log.i("totalActivitiesCount", "onKeyUp: " + totalActivitiesCount);
            if (totalActivitiesCount == 1) {
                onLastPageBack();
            } else {
                SystemUtils.requestBackPress(new SystemUtils.BackPressCallback() {
                    @Override
                    public void onResult(boolean canGoBack, String message) {
                        if (canGoBack) {
                            finish();
                        } else {
                            if (message != null && !message.isEmpty()) {
                                PopTip.show(message);
                            }
                        }
                    }
                });
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
