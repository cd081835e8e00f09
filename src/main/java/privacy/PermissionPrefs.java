package privacy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import com.pridedor.zhuli.CustomWebView;

import java.lang.ref.WeakReference;

import sdk.SdkInitializer;

/**
 * Stored privacy choices (agreement, dialog shown) and whether the call permission was asked;
 * as the page's __native_privacy__ object it reads and sets the agreement.
 */
public class PermissionPrefs {

    public static final String PREFS_NAME = "privacy";
    public static final String KEY_AGREED = "privacy_agreed";
    public static final String KEY_SHOWN = "privacy_shown";
    public static final String KEY_ASKED = "call_permission_asked";

    public static PermissionPrefs instance = null;
    public static WeakReference<Activity> activityRef;
    public static WeakReference<CustomWebView> webView;

    public static synchronized PermissionPrefs getInstance(Activity activity, CustomWebView webView) {
        if (instance == null) instance = new PermissionPrefs();
        activityRef = new WeakReference<>(activity);
        PermissionPrefs.webView = new WeakReference<>(webView);
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isPrivacyAgreed(Context context) {
        return prefs(context).getBoolean(KEY_AGREED, false);
    }

    /** Stores the agreement; agreeing also runs the SDK set-up that waited for it. */
    public static void setPrivacyAgreed(Context context, boolean agreed) {
        prefs(context).edit().putBoolean(KEY_AGREED, agreed).apply();
        if (agreed) {
            SdkInitializer.init((Application) context.getApplicationContext());
        }
    }

    public static void setPrivacyShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_SHOWN, shown).apply();
    }

    public static boolean hasAsked(Context context) {
        return prefs(context).getBoolean(KEY_ASKED, false);
    }

    public static void setAsked(Context context, boolean asked) {
        prefs(context).edit().putBoolean(KEY_ASKED, asked).apply();
    }

    @JavascriptInterface
    @Keep
    public boolean isPrivacyAgreed(Object arg) {
        return isPrivacyAgreed(activityRef.get());
    }

    @JavascriptInterface
    @Keep
    public boolean setPrivacyAgreed(Object arg) {
        boolean agreed = Boolean.TRUE.equals(arg);
        setPrivacyAgreed(activityRef.get(), agreed);
        return agreed;
    }
}
