/*
 * Holds application-wide state and runs startup. onCreate relaxes the thread StrictMode policy and
 * starts SDKs once privacy is agreed. It then installs a crash reporter, starts ad reporting,
 * registers lifecycle callbacks, sets DialogX defaults and starts each enabled ad SDK before
 * clearing the initializing flag. Activities are kept in a static map keyed by strings, with web
 * pages looked up under "WebViewActivity#" plus their URL, so pages can be found, filtered or
 * finished. Lifecycle callbacks count started activities to tell when the app leaves and returns
 * to the foreground, and on return they notify the current web page through its JavaScript bridge.
 */
package com.pridedor.zhuli;

import adsdk.AdEventReporter;
import adsdk.AdSdkInitBeiZi;
import adsdk.AdSdkInitCj;
import adsdk.AdSdkInitUniAd;
import adsdk.AdSdkInitYiFan;
import adsdk.AdStartup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;

import androidx.multidex.MultiDexApplication;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.style.MaterialStyle;
import com.kongzue.dialogx.util.TextInfo;
import com.pridedor.ad.AdUtils;
import com.pridedor.webview.WebViewActivity;

import sdk.SdkInitializer;

import log.LogReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import privacy.PermissionPrefs;

public class MainApplication extends MultiDexApplication {

    /**
     * Raised in onActivityStarted and lowered in onActivityStopped; zero means no activity is
     * started.
     */
    public static Integer startedActivityCount = 0;

    public static Boolean appInBackground = false;

    public static WebViewActivity currentWebViewActivity;

    public static String sessionId;

    /**
     * Insertion-ordered registry; each key holds one activity, so registering the same key again
     * replaces the earlier entry.
     */
    public final static Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

    public static boolean flagR = false;

    public static boolean flagS = false;

    public static boolean flagT = false;

    /**
     * True until the last step of onCreate.
     */
    public static boolean initializing = true;

    public static Handler mainHandler = new Handler();

    public MainApplication() {
        // Set when the Application object is built, before onCreate runs.
        sessionId = generateSessionId();
    }

    public static void configureStrictMode(Application application) {
        // permitAll lifts every StrictMode thread check, so the SDK startup that follows may do
        // disk or network work on the calling thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        if (PermissionPrefs.isPrivacyAgreed(application)) {
            SdkInitializer.init(application);
        }
    }

    public static WebViewActivity setCurrentWebViewActivity(WebViewActivity webViewActivity) {
        currentWebViewActivity = webViewActivity;
        return webViewActivity;
    }

    public static Boolean getAppInBackground() {
        return appInBackground;
    }

    public static Boolean setAppInBackground(Boolean status) {
        appInBackground = status;
        return appInBackground;
    }

    public static void registerActivity(Activity activity, String key) {
        activities.put(key, activity);
    }

    public static void finishAllActivities() {
        finishActivities("");
    }

    public static void finishActivities(String type) {
        // A non-empty key finishes and removes only that activity, doing nothing if it is absent;
        // a null or empty key finishes them all.
        if (type != null && !type.isEmpty()) {
            Activity activity = activities.get(type);
            if (activity != null) {
                activity.finish();
                activities.remove(type);
            }
            return;
        }
        // Iterates a copy of the keys so the map is not changed during the loop; requireNonNull
        // throws if a key maps to null, and clear runs only after every finish call returns.
        for (String key : new ArrayList<>(activities.keySet())) {
            Objects.requireNonNull(activities.get(key)).finish();
        }
        activities.clear();
    }

    public static String randomSuffix() {
        // nextInt(1000) gives 0 to 999 and %04d pads it to four digits, e.g. 42 becomes "0042", so
        // the suffix is always four characters.
        return StringUtils.format(
                "%04d",
                (new Random()).nextInt(1000)
        );
    }

    public static synchronized String generateSessionId() {
        // The millisecond clock followed by the four-digit suffix; two ids made in the same
        // millisecond differ only by that random suffix.
        return String.valueOf(System.currentTimeMillis()) + randomSuffix();
    }

    public static Map<String, WebViewActivity> getWebViewActivities() {
        Set<String> keys = activities.keySet();
        Map<String, WebViewActivity> result = new LinkedHashMap<String, WebViewActivity>();
        for (String key : keys) {
            // Matches by substring, so every key containing "WebViewActivity" is included and
            // cast; order follows registration.
            if (key.contains("WebViewActivity")) {
                result.put(key, (WebViewActivity)activities.get(key));
            }
        }
        return result;
    }

    public static String getSessionId() {
        return sessionId;
    };

    public static WebViewActivity getCurrentWebViewActivity() {
        return currentWebViewActivity;
    }

    public static WebViewActivity getWebViewActivity(String url) {
        return (WebViewActivity)activities.get("WebViewActivity#" + url);
    }

    public static void notifyAppShow(Map<String, Object> params) {
        WebViewActivity activity = getCurrentWebViewActivity();
        if (activity == null) return;
        // Sends the params as one JSON argument, "{}" for an empty map, to the page's onAppShow
        // handler.
        activity.webView.callHandler(
                "__native_system__.onAppShow",
                new Object[]{GsonUtils.toJson(params)}
        );
    }

    public static void unregisterActivity(Activity activity, String key) {
        if (key != null && !key.isEmpty()) {
            // Null or empty keys are ignored, and an absent key returns early.
            if (!activities.containsKey(key)) return;
            // Only while the key is still this activity's: a later page of the same URL keeps it.
            activities.remove(key, activity);
        }
    }

    public final void registerLifecycleCallbacks() {
        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The current web page is set on create and again on resume, so going back to an
                // older page makes it current again.
                if (activity instanceof WebViewActivity) {
                    setCurrentWebViewActivity((WebViewActivity)activity);
                }
            }

            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                // Only the first start after the count reached zero fires onAppShow.
                if (getAppInBackground()) {
                    setAppInBackground(false);
                    notifyAppShow(new HashMap<>());
                }
            }

            public void onActivityResumed(Activity activity) {
                if (activity instanceof WebViewActivity) {
                    setCurrentWebViewActivity((WebViewActivity)activity);
                }
            }

            public void onActivityPaused(Activity activity) {

            }

            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // Counting starts and stops rather than activities keeps the count above zero
                // while moving between activities, since the next one starts before the last one
                // stops.
                if (startedActivityCount == 0) {
                    setAppInBackground(true);
                }
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public final void initAds() {
        // All four flags are read before any SDK starts; each enabled SDK is then started in this
        // fixed order.
        boolean beiZiEnabled = AdUtils.isBeiZisEnabled(this);
        boolean yiFanEnabled = AdUtils.isYiFanEnabled(this);
        boolean uniAdEnabled = AdUtils.isUniAdEnabled(this);
        boolean cjEnabled = AdUtils.isCjEnabled(this);
        if (beiZiEnabled) {
            AdSdkInitBeiZi.init(this);
        }
        if (yiFanEnabled) {
            AdSdkInitYiFan.init(this);
        }
        if (uniAdEnabled) {
            AdSdkInitUniAd.init(this);
        }
        if (cjEnabled) {
            AdSdkInitCj.init(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // StrictMode relaxation and privacy-gated SDK start run first; lifecycle callbacks are
        // registered before any activity is created, so the started count starts from the first
        // one.
        configureStrictMode(this);
        setupExceptionHandler();
        AdEventReporter.init();
        registerLifecycleCallbacks();
        AdStartup.prepare();
        AdStartup.start();
        configureDialogX();
        initAds();
        Log.i("onCreate", "onCreate:初始化完成");
        initializing = false;
    }

    public final void setupExceptionHandler() {
        // Saved before replacing so the new handler can pass the crash on afterwards.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable throwable) {
                Log.e("GlobalExceptionHandler", "Uncaught exception: " + throwable.getMessage(), throwable);
                // 在新线程中上报异常及堆栈，上报完成后交给原有的处理器
                Thread reportThread = new Thread(new Runnable() {
                    public void run() {
                        LogReporter reporter = LogReporter.getInstance();
                        StackTraceElement[] stackTrace = throwable.getStackTrace();
                        StringBuilder builder = new StringBuilder();
                        for (StackTraceElement element : stackTrace) {
                            // One stack frame per line, joined with CRLF.
                            builder.append(element.toString() + "\r\n");
                        }
                        reporter.report(
                                "GlobalExceptionHandler",
                                throwable.getMessage(),
                                0,
                                builder.toString()
                        );
                    }
                });
                reportThread.start();
                try {
                    // join blocks the crashing thread until the report thread ends; if it is
                    // interrupted the wait is skipped but the crash is still passed on.
                    reportThread.join();
                } catch (InterruptedException ignored) {
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, throwable);
                }
            }
        });
    }

    public final void configureDialogX() {
        DialogX.DEBUGMODE = false;
        // Screen height minus status bar, navigation bar and 80dp; e.g. 2400 - 80 - 126 - 240
        // (80dp at density 3) = 1954 px.
        DialogX.dialogMaxHeight = ScreenUtils.getScreenHeight() - ImmersionBar.getStatusBarHeight(getBaseContext()) - ImmersionBar.getNavigationBarHeight(getBaseContext()) - SizeUtils.dp2px(80.0F);
        DialogX.globalStyle = MaterialStyle.style();
        DialogX.globalTheme = DialogX.THEME.LIGHT;
        // Global defaults: dialogs are not cancelable, and only one pop tip shows at a time.
        DialogX.cancelable = false;
        DialogX.onlyOnePopTip = true;
        // Titles are centred, not bold, at size 18; the OK button and the other buttons get
        // separate text colours parsed from hex strings.
        TextInfo titleTextInfo = new TextInfo();
        titleTextInfo.setGravity(Gravity.CENTER);
        titleTextInfo.setBold(false);
        titleTextInfo.setFontSize(18);
        DialogX.titleTextInfo = titleTextInfo;
        TextInfo okButtonTextInfo = new TextInfo();
        okButtonTextInfo.setFontColor(Color.parseColor("#409EFF"));
        DialogX.okButtonTextInfo = okButtonTextInfo;
        TextInfo cancelButtonTextInfo = new TextInfo();
        cancelButtonTextInfo.setFontColor(Color.parseColor("#909399"));
        DialogX.buttonTextInfo = cancelButtonTextInfo;
        // init runs only after every global field above is set.
        DialogX.init(this);
    }

}
