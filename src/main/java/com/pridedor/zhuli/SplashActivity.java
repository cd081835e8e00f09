/*
 * Shows the launch screen: before consent it only asks for privacy consent; after consent it
 * initialises every enabled ad SDK and loads one splash ad from the platform chosen by a stored
 * setting or by the launching intent's extras. Each SDK's callbacks write to the same shared flags
 * (timeoutPending, timedOut, paused, adClicked, adClosed, canJumpImmediately), and the lifecycle
 * methods read them to decide when to leave. Most exits go through skipSplash, which either
 * finishes this activity or opens WebViewActivity with the app URL; the BeiZi close goes through
 * jumpWhenCanClick instead. A 6 s timer posted in onCreate leaves if no ad has been shown, and
 * onResume completes any exit that was put off while the activity was paused.
 */
package com.pridedor.zhuli;

import adsdk.AdEventReporter;
import adsdk.AdSdkInitBeiZi;
import adsdk.AdSdkInitCj;
import adsdk.AdSdkInitUniAd;
import adsdk.AdSdkInitYiFan;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import config.AppUrlProvider;

import base.BaseWebActivity;

import cjlistener.CjSplashListener;

import cjsplash.CjSplashAdController;

import com.beizi.fusion.AdListener;
import com.beizi.fusion.SplashAd;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.pridedor.ad.AdUtils;
import com.pridedor.dialog.DialogUtils;
import com.pridedor.webview.WebViewActivity;
import com.pribefen.android.core.splash.YFAdSplashAds;
import com.pribefen.android.core.splash.YFSplashListener;
import com.pribefen.android.model.YFAdError;

import io.dcloud.ads.core.entry.SplashConfig;
import io.dcloud.ads.core.v2.splash.DCSplashAd;
import io.dcloud.ads.core.v2.splash.DCSplashAdListener;
import io.dcloud.ads.core.v2.splash.DCSplashAdLoadListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import privacy.PermissionPrefs;

import screen.ScreenUtils;

import dialogsupport.LinkSpan;

public class SplashActivity extends BaseWebActivity {
    private static final String TAG = "SplashActivity";

    /**
     * Ad object for the BeiZi path only; onDestroy cancels it. loadDcSplash declares a local of
     * the same name, so its ad is not kept here.
     */
    private SplashAd splashAd;
    private FrameLayout adContainer;
    /**
     * True when the launching intent carried a non-empty spaceId extra. Then skipSplash finishes
     * this activity instead of opening the web view, and a splash is loaded even if the stored
     * splash setting is off.
     */
    private boolean hasSpaceId = false;
    /**
     * Set by the CJ, DC and YiFan click callbacks (not BeiZi); the next onResume then calls
     * skipSplash.
     */
    private boolean adClicked = false;
    private boolean paused = false;
    /**
     * Set by the CJ, DC and YiFan close callbacks so that the next onResume calls skipSplash if
     * the close came while paused.
     */
    private boolean adClosed = false;
    private YFAdSplashAds yfAdSplashAds;
    private Intent intent;
    private String dialogKey;

    /**
     * Stays true until an ad is shown (for DC, loaded) or skipSplash heads for the web view. While
     * it is true, the timeout and onResume may still leave.
     */
    private boolean timeoutPending = true;
    private boolean timedOut = false;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so onSplashTimeout runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Runs once, 6 s after onCreate. It leaves only if no ad has been shown yet and the activity
     * is in the foreground. If it fires while paused, timedOut makes onResume leave instead.
     */
    private void onSplashTimeout() {
        timedOut = true;
        if (timeoutPending && !paused) {
            skipSplash();
        }
    }
    /**
     * Set just before the platform switch in onCreate. Failure callbacks subtract it from endTime
     * to report how long loading took, e.g. a start at 1000 and a failure at 3500 give 2500 ms.
     */
    private long startTime;
    private long endTime;
    // 添加此标志，判断是否可以立即跳转
    private boolean canJumpImmediately = false; // 控制是否可以立即跳转

    /**
     * Returns true in every case, so the BeiZi onAdLoaded always shows the loaded ad.
     */
    private boolean canShowSplash() {
        return true;
    }

    /**
     * Single exit for failures, timeouts and most closes. With a spaceId extra it only finishes.
     * Otherwise it clears timeoutPending first, so that neither the timer nor onResume starts the
     * web view a second time.
     */
    private void skipSplash() {
        AdUtils.setProcessingAd(false);
        if (hasSpaceId) {
            finish();
        } else {
            timeoutPending = false;
            startWebViewActivity();
        }
    }

    private CjSplashAdController cjSplashAd;
    /**
     * Two-phase jump. In the foreground after a resume the flag is already true, so the first call
     * navigates. While paused, onPause has cleared it, so this call only sets it and the next
     * onResume makes the second call.
     */
    private void jumpWhenCanClick() {
        Log.d(TAG, "jumpWhenCanClick canJumpImmediately== " + canJumpImmediately);

        if (canJumpImmediately) {
            startWebViewActivity();
        } else {
            canJumpImmediately = true;
        }
    }

    /**
     * Every link in the HTML message is turned into a blue LinkSpan. Both buttons store the choice
     * and then leave through skipSplash.
     */
    public void showPrivacyDialog() {
        String title = getString(R.string.privacy_title);
        String message = getString(R.string.privacy_message);
        String okText = getString(R.string.privacy_accept_button);
        String cancelText = getString(R.string.privacy_refuse_button);

        Spanned spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        // One map is shared by every LinkSpan built below and keeps growing, so each span's map
        // holds every link text seen, including later ones. Duplicate link texts keep the last
        // URL.
        Map<String, String> linkMap = new HashMap<>();
        // getSpans returns a fixed array, so removing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            // Offsets are read before removeSpan because a removed span no longer reports its
            // position.
            int start = spannableStringBuilder.getSpanStart(urlSpan);
            int end = spannableStringBuilder.getSpanEnd(urlSpan);
            String linkText = spannableStringBuilder.subSequence(start, end).toString();
            String url = urlSpan.getURL();
            linkMap.put(linkText, url);

            // 移除原有的URLSpan
            spannableStringBuilder.removeSpan(urlSpan);

            // 设置新的ClickableSpan
            LinkSpan clickableSpan = new LinkSpan(this, linkMap);
            spannableStringBuilder.setSpan(clickableSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // 设置链接文本颜色
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLUE);
            spannableStringBuilder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // 使用链接替换的文本来显示对话框
        MessageDialog dialog = MessageDialog.build();
        dialog.setTitle(title);
        dialog.setMessage(spannableStringBuilder);
        // Not cancelable, so the two buttons are the only way out of the dialog.
        dialog.setCancelable(false);
        dialog.setBkgInterceptTouch(false);

        // 设置标题样式
        TextInfo titleTextInfo = new TextInfo();
        titleTextInfo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER); // 设置标题居中
        titleTextInfo.setBold(false); // 设置标题不加粗
        titleTextInfo.setFontSize(18); // 设置标题字体大小
        dialog.setTitleTextInfo(titleTextInfo);

        // 设置OK按钮样式
        TextInfo okTextInfo = new TextInfo();
        okTextInfo.setFontColor(Color.parseColor("#409EFF")); // 设置按钮文字颜色
        dialog.setOkTextInfo(okTextInfo);

        // 设置Cancel按钮的样式
        TextInfo cancelTextInfo = new TextInfo();
        cancelTextInfo.setFontColor(Color.parseColor("#909399")); // 设置按钮文字颜色
        dialog.setCancelTextInfo(cancelTextInfo);

        dialog.setCancelButton(cancelText, new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog messageDialog, View v) {
                        // 用户不同意隐私政策
                        PermissionPrefs.setPrivacyAgreed(SplashActivity.this, false);
                        PermissionPrefs.setPrivacyShown(SplashActivity.this, true);

                        skipSplash();

                        return true; // 返回 true 表示事件已处理
                    }
                })
                // 设置OK按钮
                .setOkButton(okText, new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog messageDialog, View v) {
                        // 用户同意隐私政策
                        PermissionPrefs.setPrivacyAgreed(SplashActivity.this, true);
                        PermissionPrefs.setPrivacyShown(SplashActivity.this, true);

                        skipSplash();

                        return true; // 返回 true 表示事件已处理
                    }
                });

        dialog.show();
    }

    private void startWebViewActivity() {
        // Kept in the field as well as passed to startActivity.
        intent = new Intent(this, WebViewActivity.class);

        //获取APP URL
        intent.putExtra("url", new AppUrlProvider().getUrl());
        intent.putExtra("type", "appOnLaunch");

        startActivity(intent);
        // Zero resources turn off the transition animation between the splash and the web view.
        overridePendingTransition(0, 0);
        // Runs after startActivity. This activity was registered with MainApplication in onCreate.
        MainApplication.finishAllActivities();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBar.with(this).transparentStatusBar().navigationBarColor(android.R.color.white).statusBarDarkFont(true).init();

        setContentView(R.layout.activity_splash);

        MainApplication.registerActivity(this, "SplashActivity");

        // Until consent is stored, only the dialog runs: no timer is posted and no SDK is
        // initialised.
        if (!PermissionPrefs.isPrivacyAgreed(this)) {
            showPrivacyDialog();
            return;
        }

        // Posted only after consent; see onSplashTimeout for what it does when it fires.
        handler.postDelayed(this::onSplashTimeout, 6000);

        adContainer = findViewById(R.id.adsFl);
        //建议传入当前开屏实际大小
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        boolean beiziEnabled = AdUtils.isBeiZisEnabled(this);
        boolean yfEnabled = AdUtils.isYiFanEnabled(this);
        boolean unisdkEnabled = AdUtils.isUniAdEnabled(this);
        boolean cjEnabled = AdUtils.isCjEnabled(this);
        boolean splashEnabled = AdUtils.isSplashAdEnabled(this);

        int platform = AdUtils.getSplashAdPlatform(this);

        String spaceId = AdUtils.getSplashAdSpaceId(this);

        Intent intent = getIntent();
        // Extras override the stored values, e.g. platform "3" with spaceId "abc" loads a YiFan ad
        // for abc and sets hasSpaceId, so the splash later finishes instead of opening the web
        // view.
        if (intent != null) {
            String platformStr = intent.getStringExtra("platform");
            if (platformStr != null && !platformStr.isEmpty()) {
                platform = Integer.parseInt(platformStr);
            }

            String spaceIdStr = intent.getStringExtra("spaceId");
            if (spaceIdStr != null && !spaceIdStr.isEmpty()) {
                spaceId = spaceIdStr;
                hasSpaceId = true;
            }
        }

        // With no SDK enabled there is nothing to load, so it leaves before any init call.
        if (!beiziEnabled && !yfEnabled && !cjEnabled && !unisdkEnabled) {
            skipSplash();
            return;
        }

        // Every enabled SDK is initialised, not only the one for the chosen platform.
        if (beiziEnabled) {
            AdSdkInitBeiZi.init(this);
        }

        if (cjEnabled) {
            AdSdkInitCj.init(this);
        }

        if (yfEnabled) {
            AdSdkInitYiFan.init(this);
        }

        if (unisdkEnabled) {
            AdSdkInitUniAd.init(this);
        }

        // A spaceId extra forces a load even when the stored splash flag is off.
        if (!splashEnabled && !hasSpaceId) {
            skipSplash();
            return;
        }

        // Passed to each loader, though only the BeiZi constructor uses it; the 6 s activity timer
        // runs on its own.
        int timeoutMillis = 6000;

        String sessionId = MainApplication.generateSessionId(); // 生成 sessionId
        String adType = "splash-ad"; // 广告类型
        startTime = System.currentTimeMillis();

        // Platform codes 2, 3, 5 and 6 pick BeiZi, YiFan, DC and CJ. Any other value loads
        // nothing, so only the 6 s timeout moves on.
        switch (platform) {
            case 2:
                loadBeiziSplash(timeoutMillis, spaceId, sessionId, adType, width, height);
                break;
            case 3:
                loadYfSplash(timeoutMillis, spaceId, sessionId, adType, width, height);
                break;
            case 5:
                loadDcSplash(timeoutMillis, spaceId, sessionId, adType, width, height);
                break;
            case 6:
                // Only CJ receives the sizes converted by dpToPx; the other loaders get the
                // ScreenUtils values unchanged.
                loadCjSplash(timeoutMillis, spaceId, sessionId, adType, ScreenUtils.dpToPx(this, width), ScreenUtils.dpToPx(this, height));
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the BeiZi and YiFan ad objects held in fields.
        DialogUtils.dismissByKey(dialogKey);
        if (splashAd != null) {
            splashAd.cancel(this);
        }
        if (yfAdSplashAds != null) {
            yfAdSplashAds.destroy();
            yfAdSplashAds = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监听返回和HOME键
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            return true; // 拦截事件
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(TAG, "onPause canJumpImmediately== " + canJumpImmediately);

        // Cleared so that a BeiZi close arriving in the background only arms jumpWhenCanClick and
        // leaves the navigation to the next onResume.
        canJumpImmediately = false;
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume canJumpImmediately== " + canJumpImmediately);

        // True here only if jumpWhenCanClick ran while paused, since onPause cleared the flag. For
        // example, BeiZi closes in the background, the flag becomes true, and this resume opens
        // the web view.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }

        // Coming back from an ad's landing page, or after a close or timeout that was ignored
        // while paused, leaves the splash.
        if (adClicked || adClosed || (timedOut && timeoutPending)) {
            skipSplash();
        }

        paused = false;
        // From here on, a close callback in the foreground navigates on its first jumpWhenCanClick
        // call.
        canJumpImmediately = true;
    }

    private void loadBeiziSplash(final int timeoutMillis, final String spaceId, final String sessionId, final String adType, int width, int height) {
        // Only BeiZi receives timeoutMillis. Its close goes through jumpWhenCanClick rather than
        // skipSplash, so it opens the web view even for a spaceId launch, and its click is
        // reported but does not set adClicked.
        splashAd = new SplashAd(this, null, spaceId, new AdListener() {
            @Override
            public void onAdLoaded() {
                AdEventReporter.report(sessionId, adType, spaceId, 3);

                DialogUtils.dismissByKey(dialogKey);

                Log.i(TAG, "onAdLoaded");
                if (splashAd != null) {
                    if (canShowSplash()) {
                        setWindowBackgroundWhite();
                        splashAd.show(adContainer);
                    } else {
                        splashAd.reportNotShow();
                    }
                }
            }

            @Override
            public void onAdShown() {
                AdEventReporter.report(sessionId, adType, spaceId, 1);

                Log.i(TAG, "onAdShown");
                // Clearing this on display stops the 6 s timeout from cutting the ad short.
                timeoutPending = false;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                endTime = System.currentTimeMillis();

                long duration = endTime - startTime;

                // Failure events carry code 4 plus this SDK's platform number 2, the same value
                // used in the onCreate switch; the other loaders pass their own number the same
                // way.
                AdEventReporter.reportFailure(sessionId, adType, spaceId, 4, 2, duration, errorCode + "");

                Log.i(TAG, "onAdFailedToLoad:" + errorCode);
                AdUtils.setProcessingAd(false);
                skipSplash();
            }

            @Override
            public void onAdClicked() {
                AdEventReporter.report(sessionId, adType, spaceId, 2);

                Log.i(TAG, "onAdClick");
            }

            @Override
            public void onAdClosed() {
                AdEventReporter.report(sessionId, adType, spaceId, 5);

                Log.i(TAG, "onAdClosed");
                // 广告被关闭
                AdUtils.setProcessingAd(false);
                jumpWhenCanClick();
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
            }
        }, timeoutMillis);
        splashAd.loadAd(height, width);
        // Set after the load request. Every failure and close callback, and skipSplash, set it
        // back to false.
        AdUtils.setProcessingAd(true);

        // Code 0 marks the request. Later callbacks report 3 on load, 1 on show, 2 on click, 5 on
        // close and 4 on failure.
        AdEventReporter.report(sessionId, adType, spaceId, 0);
    }

    private void loadCjSplash(final int timeoutMillis, final String spaceId, final String sessionId, final String adType, int width, int height) {
        cjSplashAd = new CjSplashAdController();

        //建议传入当前开屏实际大小
        cjSplashAd.load(this, spaceId, height, width, new CjSplashListener() {
            @Override
            public void onLoad() {
                Log.i("CjSplash", "onLoad: ");
                // CJ shows the ad as soon as it loads. timeoutPending is cleared only in onShow,
                // so the timer can still fire between load and display.
                cjSplashAd.showIn(SplashActivity.this, adContainer);

                AdEventReporter.reportEvent(sessionId, adType, spaceId, 3, 6);
            }

            @Override
            public void onError(String code, String message) {
                Log.i("CjSplash", "onError: " + code);
                Log.i("CjSplash", "onError: " + message);

                String errorMessage = "code:" + code + "," + message;

                AdUtils.setProcessingAd(false);

                endTime = System.currentTimeMillis();
                long duration = endTime - startTime;

                AdEventReporter.reportFailure(sessionId, adType, spaceId, 4, 6, duration, errorMessage);
                skipSplash();
            }

            @Override
            public void onClick() {
                adClicked = true;
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 2, 6);
            }

            @Override
            public void onClose() {
                Log.i("CjSplash", "onClose: ");
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 5, 6);
                AdUtils.setProcessingAd(false);
                adClosed = true;
                // CJ leaves on close even while paused; adClosed also makes the next onResume call
                // skipSplash.
                skipSplash();
            }

            @Override
            public void onShow() {
                Log.i("CjSplash", "onShow: ");
                timeoutPending = false;
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 1, 6);
            }
        });

        AdUtils.setProcessingAd(true);
        AdEventReporter.reportEvent(sessionId, adType, spaceId, 0, 6);
    }

    private void setWindowBackgroundWhite() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private void loadDcSplash(final int timeoutMillis, final String spaceId, final String sessionId, final String adType, int width, int height) {
        // A local, not the splashAd field, so onDestroy does not cancel this ad. The slot height
        // divides before multiplying, e.g. 2400 px gives 2400 / 5 * 4 = 1920.
        DCSplashAd splashAd = new DCSplashAd(this);

        //配置广告位
        SplashConfig splashConfig = new SplashConfig.Builder()
                .width(getResources().getDisplayMetrics().widthPixels)
                .height(getResources().getDisplayMetrics().heightPixels / 5 * 4)
                .build();

        splashAd.setSplashAdListener(new DCSplashAdListener() {

            @Override
            public void onShow() {
                timeoutPending = false;
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 1, 5);
            }

            @Override
            public void onSkip() {
                //用户点击了跳过
                Log.i(TAG, "onSkip: ");
            }

            @Override
            public void onShowError(int code, String message) {
                String errorMessage = "code:" + code + "," + message;

                Log.i(TAG, "onError: " + code);
                Log.i(TAG, "onError: " + message);
                AdUtils.setProcessingAd(false);

                endTime = System.currentTimeMillis();
                long duration = endTime - startTime;

                AdEventReporter.reportFailure(sessionId, adType, spaceId, 4, 5, duration, errorMessage);

                skipSplash();
            }

            @Override
            public void onClick() {
                //开屏被点击
                adClicked = true;

                AdEventReporter.reportEvent(sessionId, adType, spaceId, 2, 5);
            }

            @Override
            public void onVideoPlayEnd() {
                //开屏视频播放结束
                Log.i(TAG, "onVideoPlayEnd: ");
            }

            @Override
            public void onClose() {
                //广告关闭
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 5, 5);
                AdUtils.setProcessingAd(false);
                // Like CJ, a DC close leaves at once, paused or not.
                adClosed = true;
                skipSplash();
            }
        });

        splashAd.load(splashConfig, new DCSplashAdLoadListener() {
            // DC clears timeoutPending on load, before showIn, so the timer cannot interrupt once
            // the ad is ready.
            @Override
            public void onSplashAdLoad() {
                //开屏加载成功
                timeoutPending = false;
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 3, 5);
                splashAd.showIn(adContainer); //显示在容器中
            }

            @Override
            public void onError(int code, String message, JSONArray details) {
                //加载失败
                String errorMessage = "code:" + code + "," + message;

                Log.i(TAG, "onError: " + code);
                Log.i(TAG, "onError: " + message);
                Log.i(TAG, "onError: " + details);
                AdUtils.setProcessingAd(false);

                endTime = System.currentTimeMillis();
                long duration = endTime - startTime;

                AdEventReporter.reportFailure(sessionId, adType, spaceId, 4, 5, duration, errorMessage);

                skipSplash();
            }

            @Override
            public void redBag(View v, FrameLayout.LayoutParams params) {
                Log.i(TAG, "redBag: ");
            }
        });

        AdUtils.setProcessingAd(true);
        AdEventReporter.reportEvent(sessionId, adType, spaceId, 0, 5);
    }

    private void loadYfSplash(final int timeoutMillis, final String spaceId, final String sessionId, final String adType, int width, int height) {
        yfAdSplashAds = new YFAdSplashAds(this, new YFSplashListener() {
            @Override
            public void onAdSuccess() {
                Log.i(TAG, "广告加载成功 ");
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 3, 3);
                // YiFan loads with loadOnly below and shows only from this callback.
                yfAdSplashAds.showAds(SplashActivity.this, adContainer);
            }

            @Override
            public void onAdExposure() {
                // Exposure is YiFan's show event; clearing the flag keeps the timeout from leaving
                // during the ad.
                timeoutPending = false;
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 1, 3);
            }

            @Override
            public void onAdRenderFailed() {
                Log.i(TAG, "渲染失败");
                AdUtils.setProcessingAd(false);
                endTime = System.currentTimeMillis();
                long duration = endTime - startTime;

                AdEventReporter.reportFailure(sessionId, adType, spaceId, 4, 3, duration, "渲染失败");
                skipSplash();
            }

            @Override
            public void onAdFailed(YFAdError error) {
                endTime = System.currentTimeMillis();
                String errorMessage = "code=" + error.code + " msg=" + error.msg;
                Log.i(TAG, errorMessage);
                AdUtils.setProcessingAd(false);
                long duration = endTime - startTime;

                AdEventReporter.reportFailure(sessionId, adType, spaceId, 4, 3, duration, errorMessage);
                skipSplash();
            }

            @Override
            public void onAdClicked() {
                Log.i(TAG, "广告点击 ");
                // 开屏被点击

                adClicked = true;
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 2, 3);
            }

            @Override
            public void onAdClosed() {
                Log.i(TAG, "onAdClosed ");
                // 广告被关闭
                AdEventReporter.reportEvent(sessionId, adType, spaceId, 5, 3);
                AdUtils.setProcessingAd(false);
                adClosed = true;
                // A close while paused is left to onResume, which sees adClosed and calls
                // skipSplash.
                if (paused) {
                    // 当广告被点击跳转到其它界面或按HOME键压入后台时，忽略此回调
                    Log.i(TAG, "onAdClosed. 广告被点击跳转到其它界面或按HOME键压入后台时，忽略此回调");
                } else {
                    skipSplash();
                }
            }
        });

        yfAdSplashAds.loadOnly(spaceId);

        Log.i(TAG, "广告加载中");
        AdUtils.setProcessingAd(true);
        AdEventReporter.reportEvent(sessionId, adType, spaceId, 0, 3);
    }

}
