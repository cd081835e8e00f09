/*
 * Tests the __native_system__ bridge methods one by one. Some methods answer directly in the
 * bridge reply's data. Others start a helper activity, which openStarted builds from the captured
 * intent, and that activity later answers the page. Two such flows are phone calls through
 * CallPhoneActivity and runtime permissions through PermissionActivity. idle runs the main looper
 * for work posted with a delay, such as dialogs and answers.
 */
package com.pridedor.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.*;
import android.os.Build;
import android.os.Looper;

import com.pridedor.permission.PermissionActivity;
import com.pridedor.webview.BridgeTest;
import com.pridedor.zhuli.BrowserActivity;
import com.pridedor.zhuli.CustomWebView;

import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SystemUtilsTest extends BridgeTest {
    private static final String CALL = "android.permission.CALL_PHONE";

    private String sys(String method, String arg) throws Exception {
        // data is read with get and toString because some methods answer booleans or numbers
        // rather than strings.
        return new JSONObject(call("__native_system__." + method, arg)).get("data").toString();
    }

    private <T extends Activity> T openStarted(Class<T> cls) {
        Intent in = started();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void callPhoneDialsCallsOrPressesCallButton() throws Exception {
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_CALL, Intent.ACTION_CALL_BUTTON};
        // Action 0, 1 and 2 map to ACTION_DIAL, ACTION_CALL and ACTION_CALL_BUTTON respectively.
        for (int a = 0; a < 3; a++) {
            if (a == 1) shadowOf(app).grantPermissions(CALL); // dialling needs no permission
            sys("callPhone", "{\"action\":" + a + ",\"phoneNumber\":\"10086\"}");
            openStarted(CallPhoneActivity.class);
            Intent phone = started();
            assertEquals(actions[a], phone.getAction());
            // The call-button intent carries no tel: URI, so its data is null.
            assertEquals(a == 2 ? null : "tel:10086", phone.getDataString());
            assertTrue(answer().contains("\"code\":0"));
        }
    }

    @Test
    public void callPhoneAsksOnceThenShowsSettingsPrompt() throws Exception {
        sys("callPhone", "{\"action\":1,\"phoneNumber\":\"1\"}");
        CallPhoneActivity first = openStarted(CallPhoneActivity.class);
        // The first attempt without CALL_PHONE requests it, and the result is then given under
        // request code 10001.
        assertEquals(CALL, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        first.onRequestPermissionsResult(10001, new String[]{CALL}, new int[]{-1});
        assertTrue(answer().contains("请添加拨号权限后重试"));
        page.webView.evaluateJavascript("", null);
        // A denial and an empty result both answer the add-dial-permission message.
        first.onRequestPermissionsResult(10001, new String[0], new int[0]); // request cancelled
        assertTrue(answer().contains("请添加拨号权限后重试"));
        page.webView.evaluateJavascript("", null);
        sys("callPhone", "{\"action\":1,\"phoneNumber\":\"1\"}");
        // On the next attempt no permission is requested again; the same message is answered and a
        // settings button appears after a delay.
        assertNull(shadowOf(openStarted(CallPhoneActivity.class)).getLastRequestedPermission());
        assertTrue(answer().contains("请添加拨号权限后重试"));
        idle(300);
        click("去设置");
    }

    @Test
    public void launchWebOpensBrowserThatCloseCurrentViewCloses() throws Exception {
        sys("launchWeb", "{\"url\":\"http://127.0.0.1/a\"}");
        BrowserActivity browser = openStarted(BrowserActivity.class);
        assertEquals("http://127.0.0.1/a", browser.url);
        sys("closeCurrentView", "{}");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void getDeviceInfo() throws Exception {
        JSONObject info = new JSONObject(sys("getDeviceInfo", "{}"));
        // The model and app version are compared as one string, with version 1.0.
        assertEquals(Build.MODEL + " 1.0", info.getString("deviceModel") + " " + info.getString("appVersion"));
    }

    @Test
    public void getLaunchArgsReturnsThenClears() throws Exception {
        // Launch arguments live in shared preferences under LaunchArgs, and reading them through
        // the bridge clears the entry.
        config.SharedPrefsUtils.putString(app, "LaunchArgs", "{\"nfc\":1}");
        assertEquals("{\"nfc\":1}", sys("getLaunchArgs", "{}"));
        assertEquals("", sys("getLaunchArgs", "{}"));
    }

    @Test
    public void barHeights() throws Exception {
        assertTrue(Integer.parseInt(sys("getStatusBarHeight", "{}")) > 0);
        assertTrue(Integer.parseInt(sys("getNavigationBarHeight", "{}")) >= 0);
    }

    @Test
    public void setScreenBrightnessIsReadBack() throws Exception {
        assertEquals("true", sys("setScreenBrightness", "{\"value\":0.5}"));
        // The brightness change is applied through posted work, so the looper runs once before it
        // is read back.
        idle(0);
        assertEquals("0.5", sys("getScreenBrightness", "{}"));
    }

    @Test
    public void getSignatureIsSha1OfFirstSignature() throws Exception {
        // The signature built from the hex string "abcd" has the bytes 0xab and 0xcd. The expected
        // value is the lowercase hex SHA-1 of those two bytes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("abcd")};
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA").digest(new byte[]{(byte) 0xab, (byte) 0xcd})) hex.append(String.format("%02x", b));
        assertEquals(hex.toString(), sys("getSignature", "{}"));
    }

    @Test
    public void isApplicationExist() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(pi);
        assertEquals("true", sys("isApplicationExist", "{\"packageName\":\"com.example.other\"}"));
        assertEquals("false", sys("isApplicationExist", "{\"packageName\":\"com.example.none\"}"));
    }

    @Test
    public void launchAppSettingsOpensAppDetails() throws Exception {
        sys("launchAppSettings", "{}");
        Intent in = started();
        // The settings intent uses this app's own package in its package: URI.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.pridedor.zhuli", in.getAction() + " " + in.getDataString());
    }

    @Test
    public void launchApplicationByPackageOrUrl() throws Exception {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = ri.activityInfo.name = "com.example.other";
        // The resolve info is registered for the launcher intent of that package, so launching by
        // package name can find its main activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other"), ri);
        assertTrue(sys("launchApplication", "{\"packageName\":\"com.example.other\"}").contains("\"code\":0"));
        assertEquals("com.example.other", started().getComponent().getPackageName());
        // A url is launched as a view intent with that URI as its data.
        assertTrue(sys("launchApplication", "{\"url\":\"weixin://x\"}").contains("\"code\":0"));
        assertEquals("weixin://x", started().getDataString());
    }

    @Test
    public void requestPermissionsAnswersGrantedDeniedNeverAsk() throws Exception {
        String[] p = {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN"};
        sys("requestPermissions", "[\"" + String.join("\",\"", p) + "\"]");
        PermissionActivity pa = openStarted(PermissionActivity.class);
        shadowOf(app).grantPermissions(p[0]);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p[1], true);
        // Under request code 1111, the camera permission is granted. Location is denied but still
        // shows a rationale, so it counts as denied. Bluetooth scan is denied with no rationale,
        // so it counts as never ask again.
        pa.onRequestPermissionsResult(1111, p, new int[]{0, -1, -1});
        idle(300);
        JSONObject r = new JSONObject(answer());
        assertEquals(0, r.getInt("code"));
        assertEquals("[\"" + p[0] + "\"][\"" + p[1] + "\"][\"" + p[2] + "\"]", "" + r.get("granted") + r.get("denied") + r.get("neverAsk"));
    }

    @Test
    public void setReturnButtonKeepsRouteInDisabledList() throws Exception {
        for (boolean disable : new boolean[]{true, false}) {
            sys("setReturnButton", "{\"disable\":" + disable + ",\"route\":\"/pay\"}");
            idle(0);
            // The route is added to the static disableReturnKeys set on true and removed again on
            // false.
            assertEquals(disable, CustomWebView.disableReturnKeys.contains("/pay"));
        }
    }

    @Test
    public void errorAnswers() throws Exception {
        // A non-numeric action and a missing phone number answer their own errors through the
        // later answer rather than in the reply.
        sys("callPhone", "{\"action\":\"x\",\"phoneNumber\":\"1\"}");
        assertTrue(answer().contains("拨打类型错误"));
        sys("callPhone", "{\"action\":1}");
        assertTrue(answer().contains("电话号码错误"));
        assertTrue(sys("launchApplication", "{\"packageName\":\"com.example.none\"}").contains("应用程序未安装"));
        assertTrue(sys("launchApplication", "{}").contains("参数错误"));
        // An empty permission list still opens PermissionActivity, which answers code 1.
        sys("requestPermissions", "[]");
        openStarted(PermissionActivity.class);
        assertTrue(answer().contains("\"code\":1"));
    }
}
