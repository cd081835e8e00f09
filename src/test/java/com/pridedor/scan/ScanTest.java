/*
 * Tests the __native_scan__.init bridge, which starts ScanActivity. After permissions are granted,
 * ScanActivity opens a scanner chosen by the request code. Each scanner in turn asks the camera or
 * album for a picture. The scan helper plays this whole chain by hand: it grants, builds the
 * scanner from the captured intent, answers the device request with a generated QR picture, and
 * passes the scanner's result back to ScanActivity. Further tests cover a single images permission
 * in mode 2, the settings prompt after a denial, and a toast when no callback is registered.
 */
package com.pridedor.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.hmsscankit.ScanKitActivity;
import com.pridedor.webview.BridgeTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives Bitmap real pixels, so the generated QR codes can actually be
 * decoded.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends BridgeTest {
    /**
     * Only the count of names matters here, matching the two grant results passed alongside.
     */
    private static final String[] PERMS = {"camera", "images"};

    /** White picture with a QR code of each text, side by side. */
    private static Bitmap qr(String... texts) throws Exception {
        // Each text gets a 240-pixel-wide cell, and its 200×200 code sits 20 pixels in from the
        // cell's left and top edges. For example, the second code of two covers x from 260 to 459
        // and y from 20 to 219.
        Bitmap b = Bitmap.createBitmap(240 * texts.length, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int n = 0; n < texts.length; n++) {
            BitMatrix m = new QRCodeWriter().encode(texts[n], BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++)
                for (int x = 0; x < 200; x++)
                    if (m.get(x, y)) b.setPixel(240 * n + 20 + x, 20 + y, Color.BLACK);
        }
        return b;
    }

    /** The page's init opens ScanActivity, built here with the given request code (null: as started). */
    private ScanActivity openScan(Integer requestCode) {
        // The intent captured from init is reused, optionally with a request_code extra, so the
        // activity sees what the bridge put in it.
        call("__native_scan__.init", "{}");
        Intent in = started();
        assertEquals(ScanActivity.class.getName(), in.getComponent().getClassName());
        if (requestCode != null) in.putExtra("request_code", requestCode);
        return Robolectric.buildActivity(ScanActivity.class, in).setup().get();
    }

    /** Grants; the scanner the code opens asks camera/album (action) for data; its answer goes back. */
    private void scan(ScanActivity scan, int code, Class<? extends Activity> scanner, String action, Intent data) {
        // Both results are 0, the granted value, which lets ScanActivity go on to start its
        // scanner for result.
        scan.onRequestPermissionsResult(code, PERMS, new int[]{0, 0});
        IntentForResult req = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(scanner.getName(), req.intent.getComponent().getClassName());
        Activity s = Robolectric.buildActivity(scanner, req.intent).setup().get();
        IntentForResult device = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(action, device.intent.getAction());
        // The picture is first delivered to the scanner, and the scanner's own result code and
        // intent are then forwarded to ScanActivity, as the system would do.
        shadowOf(s).receiveResult(device.intent, Activity.RESULT_OK, data);
        shadowOf(scan).receiveResult(req.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        // Decoding and the page answer complete on the main looper, so 250 ms of it are run before
        // the answer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    @Test
    public void initScansCameraPictureWithHmsOrOwnScanner() throws Exception {
        ScanActivity hms = openScan(null);
        // Without a mode extra, two permissions are requested.
        assertEquals(2, shadowOf(hms).getLastRequestedPermission().requestedPermissions.length);
        // With no request_code extra, grant code 0x6F is used, and it opens the HMS
        // ScanKitActivity with a camera capture.
        scan(hms, 0x6F, ScanKitActivity.class, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", qr("hello-hms")));
        assertEquals("hello-hms", answer());

        // Request code 0xDE selects the project's own CaptureActivity, still fed by a camera
        // capture.
        scan(openScan(0xDE), 0xDE, CaptureActivity.class, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", qr("hello-own")));
        assertEquals("hello-own", answer());
    }

    @Test
    public void albumPictureWithTwoCodesAnswersJsonArray() throws Exception {
        File png = new File(app.getCacheDir(), "two.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            qr("first", "second").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 0x14D selects DecodeActivity, which picks from the album; the file URI
        // points at the saved two-code PNG.
        scan(openScan(0x14D), 0x14D, DecodeActivity.class, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(png)));
        String result = answer();
        // Both codes come back as a JSON array, and either order is accepted.
        assertTrue(result, result.equals("[\"first\",\"second\"]") || result.equals("[\"second\",\"first\"]"));
    }

    @Test
    public void storageModeAsksImagesAndOpensDecoderOnItsOneGrant() throws Exception {
        call("__native_scan__.init", "{}");
        // Mode 2 narrows the request to READ_MEDIA_IMAGES alone.
        Intent in = started().putExtra("request_code", 0x14D).putExtra("mode", 2);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, in).setup().get();
        String[] asked = shadowOf(scan).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked);
        // One grant matching that single permission is enough to start the decoder.
        scan.onRequestPermissionsResult(0x14D, asked, new int[]{0});
        assertEquals(DecodeActivity.class.getName(), shadowOf(scan).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void denialShowsSettingsPromptAndMissingCallbackToasts() throws Exception {
        ScanActivity scan = openScan(null);
        // The second permission is denied with -1, so a dialog asks whether to go to settings
        // instead of starting a scanner.
        scan.onRequestPermissionsResult(0x6F, PERMS, new int[]{0, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(scan.getWindow().getDecorView(), "此功能需要用到相机和文件读取权限，确认前去授权？"));
        // Confirming opens the app's details settings page for this package and finishes the
        // activity.
        find(scan.getWindow().getDecorView(), "确认").performClick();
        Intent settings = shadowOf(scan).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(scan.isFinishing());

        // With the callback cleared, ScanActivity shows the callback-initialisation toast and
        // finishes as soon as it is created.
        ScanCallbackManager.setCallback(null);
        ScanActivity lone = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals("回调事件初始化失败", ShadowToast.getTextOfLatestToast());
        assertTrue(lone.isFinishing());
    }
}
