/*
 * Launches the system camera when first created, then decodes the returned picture for QR and Data
 * Matrix codes and finishes with the result.
 */
package com.pridedor.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * The app's own scanner: takes a camera picture, decodes it and answers the first code as an
 * HmsScan under ScanUtil.RESULT. Nothing found answers RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check stops the camera from launching a second time when the activity is recreated
        // with saved state.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // With no output URI the camera returns a small bitmap in the "data" extra; a cancelled
        // capture or missing intent leaves the picture null.
        Bitmap picture = (resultCode == RESULT_OK && data != null) ? (Bitmap) data.getParcelableExtra("data") : null;
        HmsScan[] scans = ScanUtil.decodeWithBitmap(this, picture,
                new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(HmsScan.QRCODE_SCAN_TYPE, HmsScan.DATAMATRIX_SCAN_TYPE).create());
        // Several codes may be found, but only the first is returned.
        if (scans.length > 0) {
            setResult(RESULT_OK, new Intent().putExtra(ScanUtil.RESULT, scans[0]));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
