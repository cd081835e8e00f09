package com.pridedor.system;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import com.pridedor.permission.PermissionActivity;
import com.pridedor.webview.BridgeTest;
import com.pridedor.zhuli.BrowserActivity;
import com.pridedor.zhuli.CustomWebView;

import config.SharedPrefsUtils;

import java.security.MessageDigest;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SystemUtilsTest extends BridgeTest {
    private static final String CALL = "android.permission.CALL_PHONE";

    private String data(String method, String arg) throws Exception {
        return new JSONObject(call("__native_system__." + method, arg)).get("data").toString();
    }

    private <T extends android.app.Activity> T openStarted(Class<T> cls) {
        Intent in = started();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    @Test
    public void callPhoneDialsCallsOrPressesCallButton() throws Exception {
        shadowOf(app).grantPermissions(CALL);
        String[] actions = {Intent.ACTION_DIAL, Intent.ACTION_CALL, Intent.ACTION_CALL_BUTTON};
        for (int a = 0; a < 3; a++) {
            call("__native_system__.callPhone", "{\"action\":" + a + ",\"phoneNumber\":\"10086\"}");
            openStarted(CallPhoneActivity.class);
            Intent phone = started();
            assertEquals(actions[a], phone.getAction());
            assertEquals(a == 2 ? null : "tel:10086", phone.getDataString());
            assertTrue(answer().contains("\"code\":0"));
        }
    }

    @Test
    public void callPhoneAsksOnceThenShowsSettingsPrompt() throws Exception {
        call("__native_system__.callPhone", "{\"phoneNumber\":\"10086\"}");
        CallPhoneActivity first = openStarted(CallPhoneActivity.class);
        assertArrayEquals(new String[]{CALL}, shadowOf(first).getLastRequestedPermission().requestedPermissions);
        first.onRequestPermissionsResult(10001, new String[]{CALL}, new int[]{-1});
        assertTrue(answer().contains("请添加拨号权限后重试"));

        call("__native_system__.callPhone", "{\"phoneNumber\":\"10086\"}");
        CallPhoneActivity second = openStarted(CallPhoneActivity.class);
        assertNull(shadowOf(second).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click("去设置");
    }

    @Test
    public void launchWebOpensBrowserThatCloseCurrentViewCloses() throws Exception {
        call("__native_system__.launchWeb", "{\"url\":\"http://127.0.0.1/a\"}");
        BrowserActivity browser = openStarted(BrowserActivity.class);
        assertEquals("http://127.0.0.1/a", browser.url);
        call("__native_system__.closeCurrentView", "{}");
        assertTrue(browser.isFinishing());
    }

    @Test
    public void getDeviceInfoFillsDeviceInfo() throws Exception {
        JSONObject info = new JSONObject(data("getDeviceInfo", "{}"));
        assertEquals(Build.MODEL, info.getString("deviceModel"));
        assertEquals("1.0", info.getString("appVersion"));
        assertTrue(info.getString("resolution").matches("\\d+x\\d+"));
    }

    @Test
    public void getLaunchArgsReturnsThenClears() throws Exception {
        SharedPrefsUtils.putString(app, "LaunchArgs", "{\"nfc\":1}");
        assertEquals("{\"nfc\":1}", data("getLaunchArgs", "{}"));
        assertEquals("", data("getLaunchArgs", "{}"));
    }

    @Test
    public void barHeightsInDp() throws Exception {
        assertTrue(Integer.parseInt(data("getStatusBarHeight", "{}")) > 0);
        assertTrue(Integer.parseInt(data("getNavigationBarHeight", "{}")) >= 0);
    }

    @Test
    public void setScreenBrightnessIsReadBack() throws Exception {
        assertEquals("true", data("setScreenBrightness", "{\"value\":0.5}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.5, Double.parseDouble(data("getScreenBrightness", "{}")), 0.001);
    }

    @Test
    public void getSignatureIsSha1OfFirstSignature() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("abcd")};
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA").digest(new byte[]{(byte) 0xab, (byte) 0xcd})) hex.append(String.format("%02x", b));
        assertEquals(hex.toString(), data("getSignature", "{}"));
    }

    @Test
    public void isApplicationExist() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(pi);
        assertEquals("true", data("isApplicationExist", "{\"packageName\":\"com.example.other\"}"));
        assertEquals("false", data("isApplicationExist", "{\"packageName\":\"com.example.none\"}"));
    }

    @Test
    public void launchAppSettingsOpensAppDetails() throws Exception {
        call("__native_system__.launchAppSettings", "{}");
        Intent in = started();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", in.getAction());
        assertEquals("package:com.pridedor.zhuli", in.getDataString());
    }

    @Test
    public void launchApplicationByPackageOrUrl() throws Exception {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.other";
        ri.activityInfo.name = "com.example.other.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other"), ri);
        assertTrue(data("launchApplication", "{\"packageName\":\"com.example.other\"}").contains("\"code\":0"));
        assertEquals("com.example.other", started().getComponent().getPackageName());
        assertTrue(data("launchApplication", "{\"url\":\"weixin://x\"}").contains("\"code\":0"));
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://x", view.getDataString());
    }

    @Test
    public void requestPermissionsAnswersGrantedDeniedNeverAsk() throws Exception {
        String[] perms = {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN"};
        call("__native_system__.requestPermissions", "[\"" + String.join("\",\"", perms) + "\"]");
        PermissionActivity pa = openStarted(PermissionActivity.class);
        assertArrayEquals(perms, shadowOf(pa).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(perms[0]);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perms[1], true);
        pa.onRequestPermissionsResult(1111, perms, new int[]{0, -1, -1});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        JSONObject r = new JSONObject(answer());
        assertEquals(0, r.getInt("code"));
        assertEquals("[\"" + perms[0] + "\"]", r.getJSONArray("granted").toString());
        assertEquals("[\"" + perms[1] + "\"]", r.getJSONArray("denied").toString());
        assertEquals("[\"" + perms[2] + "\"]", r.getJSONArray("neverAsk").toString());
    }

    @Test
    public void setReturnButtonKeepsRouteInDisabledList() {
        call("__native_system__.setReturnButton", "{\"disable\":true,\"route\":\"/pay\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CustomWebView.disableReturnKeys.contains("/pay"));
        call("__native_system__.setReturnButton", "{\"disable\":false,\"route\":\"/pay\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CustomWebView.disableReturnKeys.contains("/pay"));
    }

    @Test
    public void errorAnswers() throws Exception {
        call("__native_system__.callPhone", "{\"action\":\"x\",\"phoneNumber\":\"1\"}");
        assertTrue(answer().contains("\"code\":1"));
        call("__native_system__.callPhone", "{\"action\":1}");
        assertTrue(answer().contains("电话号码错误"));
        assertTrue(data("launchApplication", "{\"packageName\":\"com.example.none\"}").contains("应用程序未安装"));
        assertTrue(data("launchApplication", "{}").contains("参数错误"));
        call("__native_system__.requestPermissions", "[]");
        openStarted(PermissionActivity.class);
        assertTrue(answer().contains("\"code\":1"));
    }
}
